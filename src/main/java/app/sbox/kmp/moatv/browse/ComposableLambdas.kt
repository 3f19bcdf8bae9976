/*
 * Keeps composable lambdas as fields of one object, so each is built once and the same instance
 * reaches every caller; each body forwards to one object's Content or composeLabel.
 */
package app.sbox.kmp.moatv.browse

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object ComposableLambdas {
    val composableFirst: @Composable RowScope.() -> Unit = { with(ProfilesEmptyCodeOkText) { Content() } }
    /**
     * This entry, expiredOkLabel and removeErrorOkLabel all render the same profilesLabel text.
     */
    val composableSecond: @Composable RowScope.() -> Unit = { with(ProfilesInvalidCodeOkLabel) { composeLabel() } }
    val expiredOkLabel: @Composable RowScope.() -> Unit = { with(ProfilesExpiredOkLabel) { composeLabel() } }
    /**
     * No RowScope receiver, so this and the other button lambdas fit slots taking a plain
     * composable.
     */
    val composableFourth: @Composable () -> Unit = { ProfilesExpiredOkButton.Content() }
    /**
     * Shows sectionLabel rather than profilesLabel, in the same bold infoBlue style.
     */
    val removeLabel: @Composable RowScope.() -> Unit = { with(ProfilesRemoveText) { Content() } }
    val removeCancelLabel: @Composable RowScope.() -> Unit = { with(ProfilesCancelText) { Content() } }
    val removeCancelButton: @Composable () -> Unit = { ProfilesRemoveCancelButton.Content() }
    val removeErrorOkLabel: @Composable RowScope.() -> Unit = { with(ProfilesRemoveErrorOkLabel) { composeLabel() } }
    val removeErrorOkButton: @Composable () -> Unit = { ProfilesRemoveErrorOkButton.Content() }
}
