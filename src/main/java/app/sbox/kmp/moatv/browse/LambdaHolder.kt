package app.sbox.kmp.moatv.browse

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Each value is read once at object init, and later reads return that same held instance.
 */
internal object LambdaHolder {
    val profilesFirstLambda: @Composable RowScope.() -> Unit = ComposableLambdas.composableFirst
    val profilesSecondLambda: @Composable RowScope.() -> Unit = ComposableLambdas.composableSecond
}
