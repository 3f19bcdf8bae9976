/*
 * Asks the user to confirm removing one profile. On confirm, the dialog is hidden and the
 * repository's checkStatus runs for the id. A false result shows an error dialog and leaves every
 * list untouched. A true result drops the id from the view model's profiles and from the
 * repository cache's "list" and "map" entries.
 */
package app.sbox.kmp.moatv.browse

import androidx.compose.material.TextButton
import androidx.lifecycle.viewModelScope
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.dialog_title
import moatv.composeapp.generated.resources.remove_profile_error
import moatv.composeapp.generated.resources.remove_profile_message
import app.sbox.kmp.moatv.channels.MenuRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.getString

internal class RemoveDialog(

    val viewModel: ProfilesViewModel,

    val profileId: String,

) {

    suspend fun startAsync(scope: CoroutineScope) {

        // The lambda is suspend because getString suspends while loading the strings for the
        // dialog.
        val showRemoveDialogAsync = suspend {

            AppViewModel.messageDialog.show(
                getString(Res.string.dialog_title),
                getString(Res.string.remove_profile_message),
                { TextButton({ confirm(viewModel, profileId) }, content = ComposableLambdas.removeLabel) },
                ComposableLambdas.removeCancelButton)
        }

        showRemoveDialogAsync()

    }

    /**
     * Runs from the button's click handler, which cannot suspend, so the work is launched in the
     * view model's scope.
     */
    private fun confirm(viewModel: ProfilesViewModel, profileId: String) {

        AppViewModel.messageDialog.setVisible(false)

        viewModel.viewModelScope.launch(Dispatchers.Main) {

            // checkStatus runs on IO while its result is handled on Main. A false result shows the
            // error dialog and keeps the profile, as the server still has it.
            val remove = async(Dispatchers.IO) { MenuRepository.getInstance().checkStatus(profileId) }

            if (!remove.await()) {

                AppViewModel.messageDialog.show(
                    getString(Res.string.dialog_title),
                    getString(Res.string.remove_profile_error),
                    ComposableLambdas.removeErrorOkButton
                )
                return@launch
            }

            // Remove From Cache
            try {
                // The view model list changes first, so a failing cache lookup after it still
                // leaves the profile out of the shown list.
                viewModel.profiles.remove(profileId)

                // Throws if the cache has no "list" entry or it is not an ArrayList, which skips
                // both cache removals.
                val listRemove = MenuRepository.getInstance().cache.get("list").valueAs<ArrayList<Any?>>()

                val mapRemove = MenuRepository.getInstance().cache.get("map").valueAs<HashMap<Any?, Any?>>()

                listRemove.remove(profileId)

                // The map is keyed by profile id, so this drops that profile's cached entry.
                mapRemove.remove(profileId)

            } catch (e: Exception) {

            }
        }
    }
}
