package app.sbox.kmp.moatv

import com.sbox.common.utils.SystemBarsController

/**
 * Facts about the running app: its platform, its version, and whether debug logging is on
 * (the system property "moatv.debug" set to true).
 */
object AppInfo {

    fun isEnabled(): Boolean = System.getProperty("moatv.debug").toBoolean()

    fun getPlatform(): String = SystemBarsController.getInstance().getPlatform()

    fun getVersion(): String = SystemBarsController.getInstance().getAppVersion()
}
