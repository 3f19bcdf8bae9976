/*
 * Keeps the settings chat icon as one lambda, created once with the object.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.runtime.Composable

internal object SettingsLambdaHolder {
    val chatIconLambda: @Composable () -> Unit = { SettingsChatIconLambda.content() }
}
