/*
 * Wraps a suspending menu refresh for one key and returns the JSON object that
 * MenuRepository.refreshMenu produces.
 */
package app.sbox.kmp.moatv.screen

import app.sbox.kmp.moatv.channels.MenuRepository
import com.sbox.common.json.JsonObject

class FetchStringTask(val key:String) {
    suspend operator fun invoke():JsonObject {
        return MenuRepository.getInstance().refreshMenu(key)
    }
}
