/*
 * Holds four composable lambdas that delegate to the profile icon, title, history and OK objects,
 * so callers can pass the same instances into slots.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object ProfilesComposables {
    val addProfileIcon: @Composable () -> Unit = { AddProfileIconLambda() }
    val profileTitle: @Composable () -> Unit = { ProfileTitleLambda() }
    val historyIcon: @Composable () -> Unit = { HistoryIconLambda() }
    val okButton: @Composable (RowScope) -> Unit = { OkButtonLambda(it) }
}
