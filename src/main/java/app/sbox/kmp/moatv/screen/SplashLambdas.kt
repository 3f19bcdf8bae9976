/*
 * Collects the splash composables as stored lambdas, each built once when the object is first
 * used, so every recomposition passes the same instances to slots. Text entries take a RowScope
 * receiver to fit TextButton content, and the button objects read those text entries back from
 * here.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object SplashLambdas {
    /**
     * with() supplies the object as dispatch receiver, since content is a member extension needing
     * both it and the lambda's RowScope.
     */
    val titleTextLambda: @Composable RowScope.() -> Unit = { with(SplashTitleTextLambda) { content() } }

    val firstButtonLambda: @Composable () -> Unit = { SplashFirstButtonLambda.content() }

    val labelTextLambda: @Composable RowScope.() -> Unit = { with(SplashLabelTextLambda) { content() } }

    val secondButtonLambda: @Composable () -> Unit = { SplashSecondButtonLambda.content() }

    val subtitleTextLambda: @Composable RowScope.() -> Unit = { with(SplashSubtitleTextLambda) { content() } }

    /**
     * Footer, caption and label call renderButton, renderCaption and renderLabel rather than
     * content.
     */
    val footerButtonLambda: @Composable () -> Unit = { SplashButtonLambda.renderButton() }

    val bodyTextLambda: @Composable RowScope.() -> Unit = { with(SplashBodyTextLambda) { content() } }

    val bodyButtonLambda: @Composable () -> Unit = { SplashTextButtonLambda.content() }

    val captionLambda: @Composable () -> Unit = { SplashCaptionLambda.renderCaption() }

    val labelLambda: @Composable () -> Unit = { SplashLabelLambda.renderLabel() }

    val historyIconLambda: @Composable () -> Unit = { SplashHistoryIconLambda.content() }

    val okTextLambda: @Composable RowScope.() -> Unit = { with(SplashOkTextLambda) { content() } }
}
