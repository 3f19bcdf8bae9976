/*
 * Moves the NavHostController back one level up its navigation hierarchy each time it runs.
 */
package app.sbox.kmp.moatv.browse

import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

class NavigateUpAction(
    private val navController: NavHostController
) {
    suspend fun run(scope: CoroutineScope) {
        navController.navigateUp()
    }
}
