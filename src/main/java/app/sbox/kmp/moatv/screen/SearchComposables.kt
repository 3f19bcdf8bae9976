/*
 * Exposes three reusable composable lambdas that delegate to the search clear icon, search icon
 * and placeholder objects.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.runtime.Composable

internal object SearchComposables {
    val clearIcon: @Composable () -> Unit = { SearchClearIconLambda.content() }
    val searchIcon: @Composable () -> Unit = { SearchIconLambda() }
    val placeholder: @Composable () -> Unit = { SearchPlaceholderLambda() }
}
