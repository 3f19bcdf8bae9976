// Stand-in for the maker's common library (com.sbox.common.utils): device information of this
// desktop machine (a stable serial kept in the data folder, MAC, maker, model, OS, network type)
// and the controls of a TV box's system bars and screen modes. A desktop window has no system
// bars, so those controls do nothing. Back at the root minimises the window, and
// open() and show() use the desktop's browser and tray where there is one.
package com.sbox.common.utils

import androidx.compose.ui.graphics.Color
import com.sbox.common.data.DebugConfig
import com.sbox.common.json.JsonObject
import io.github.aakira.napier.Napier
import java.awt.Desktop
import java.awt.Frame
import java.awt.SystemTray
import java.awt.TrayIcon
import java.awt.image.BufferedImage
import java.io.File
import java.net.NetworkInterface
import java.net.URI
import java.security.SecureRandom

class SystemBarsController private constructor() {

    private var trayIcon: TrayIcon? = null

    private val serial: String by lazy {
        val file = File(AppStorage.getInstance().rootPath(), "dsn")
        val stored = if (file.isFile) file.readText().trim() else ""
        stored.ifEmpty {
            ByteArray(8).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }.also { file.writeText(it) }
        }
    }

    /** The device serial: made once at random and kept in the data folder. */
    fun getDsn(): String = serial

    /** The app's name, as its command handler gives it. */
    fun getAppName(): String = DebugConfig.runCommand(JsonObject().put("func", "getAppName"))

    fun getAppVersion(): String = System.getProperty("moatv.appVersion") ?: javaClass.`package`?.implementationVersion ?: "1.0.0"

    fun getMac(): String = interfaces().firstNotNullOfOrNull { it.hardwareAddress?.takeIf { a -> a.isNotEmpty() } }
        ?.joinToString(":") { "%02x".format(it) } ?: ""

    fun getBrand(): String = dmi("sys_vendor") ?: System.getProperty("java.vendor")

    fun getModel(): String = dmi("product_name") ?: System.getProperty("os.arch")

    fun getPlatform(): String = "Desktop"

    fun getOs(): String = System.getProperty("os.name")

    fun getPlatformVersion(): String = System.getProperty("os.version")

    /** "wifi" when a wireless interface is up, "ethernet" for another one, else "none". */
    fun getNetType(): String {
        val up = interfaces()
        return when {
            up.any { it.name.startsWith("wl") } -> "wifi"
            up.isNotEmpty() -> "ethernet"
            else -> "none"
        }
    }

    private fun interfaces(): List<NetworkInterface> = try {
        NetworkInterface.getNetworkInterfaces().toList().filter { it.isUp && !it.isLoopback && !it.isVirtual }
    } catch (_: Exception) {
        emptyList()
    }

    private fun dmi(name: String): String? = try {
        File("/sys/class/dmi/id/$name").readText().trim().ifEmpty { null }
    } catch (_: Exception) {
        null
    }

    fun setBarColor(color: Color) {}

    fun setBars(showStatusBar: Boolean, showNavigationBar: Boolean, darkIcons: Boolean) {}

    fun update(isNavBarVisible: Boolean, isImmersiveMode: Boolean, isNavBarTranslucent: Boolean) {}

    fun setImmersive(value: Boolean) {}

    fun setMode(value: String) {}

    fun setEnabled(value: Boolean) {}

    /** Puts the bars back after a dialog; a dialog leaves a desktop window's look as it was. */
    fun restore() {}

    /** Back at the first screen sends the app to the background: the window is minimised. */
    fun handleRootBack() {
        Frame.getFrames().filter { it.isVisible }.forEach { it.extendedState = it.extendedState or Frame.ICONIFIED }
    }

    /** Opens a web address or a file with the desktop's own program. */
    fun open(path: String) {
        val desktop = Desktop.getDesktop()
        if (path.contains("://")) desktop.browse(URI(path)) else desktop.open(File(path))
    }

    /** A system notification: a tray message where the desktop has a tray, else the log. */
    fun show(title: String, message: String) {
        if (SystemTray.isSupported()) {
            val icon = trayIcon ?: TrayIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), getAppName()).also {
                SystemTray.getSystemTray().add(it)
                trayIcon = it
            }
            icon.displayMessage(title, message, TrayIcon.MessageType.INFO)
        } else {
            Napier.i("$title: $message", tag = "notification")
        }
    }

    companion object {
        private val instance = SystemBarsController()

        fun getInstance(): SystemBarsController = instance
    }
}
