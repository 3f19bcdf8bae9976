/*
 * Navigates up one destination in the given nav controller without using the scope.
 */
package app.sbox.kmp.moatv.browse

import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

class NavigateUpAction2(private val controller: NavHostController) {
    suspend fun execute(scope: CoroutineScope) {
        controller.navigateUp()
    }
}
