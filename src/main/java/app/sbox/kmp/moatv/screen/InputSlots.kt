package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CloudOff
import androidx.compose.material.icons.rounded.LiveTv
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import app.sbox.kmp.moatv.browse.SplashOkLabel

/**
 * Button labels and icons of the startup error dialogs.
 */
internal object InputSlots {
    /** Label of the button that closes the error, so that startup can be tried again. */
    fun retry(): @Composable RowScope.() -> Unit = SplashLambdas.subtitleTextLambda

    fun ok(): @Composable RowScope.() -> Unit = { with(SplashOkLabel) { Content() } }

    /** The account has no live channels. */
    fun noLiveIcon(): ImageVector = Icons.Rounded.LiveTv

    /** The menu could not be fetched. */
    fun fetchErrorIcon(): ImageVector = Icons.Rounded.CloudOff
}
