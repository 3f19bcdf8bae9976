/*
 * Holds the dialog's composable slot lambdas as single shared instances, each passing its receiver
 * scope on to the matching content object.
 */
package app.sbox.kmp.moatv.dialog

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

object ChannelGroupDialogLambdas {
    val chipsLambda: @Composable FlowRowScope.() -> Unit =
        { GroupChipRowContent.chipContent(this) }
    val titleLambda: @Composable RowScope.() -> Unit = { TitleTextContent.titleContent(this) }

    val buttonLambda: @Composable () -> Unit = { DoneButtonContent.buttonContent() }
}
