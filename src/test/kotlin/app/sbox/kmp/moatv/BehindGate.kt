package app.sbox.kmp.moatv

import app.sbox.kmp.moatv.api.ApiClient
import app.sbox.kmp.moatv.channels.MenuRepository
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.NativeUtils
import moatv.standin.StandinServer
import java.io.File
import java.net.ServerSocket

/**
 * Tests begin behind the licence gate: the account server's stand-in refuses every activation, so
 * a test sets up the state a successful activation leaves (a profile, its code and its menu)
 * through the program's own MenuRepository. The stand-in server runs in-process on the port of the
 * settings file; the data folder is the one surefire names (moatv.dataDir).
 */
object BehindGate {

    const val CODE = "TESTCODE1"

    init {
        // The settings file points every host at this machine; a test run takes a free port of its
        // own, so that test runs side by side don't meet on one server.
        if (System.getProperty("moatv.nativeSettings") == null) {
            val port = ServerSocket(0).use { it.localPort }
            val settings = File.createTempFile("native-settings", ".json").apply { deleteOnExit() }
            settings.writeText(File("src/main/resources/native-settings.json").readText().replace("18080", "$port"))
            System.setProperty("moatv.nativeSettings", settings.path)
        }
    }

    /** host:port of this machine, as the settings' hostMap gives it. */
    val host: String by lazy { NativeUtils.settings()["hostMap"]["*"].asString() }

    val base: String get() = "http://$host"

    private val server by lazy { StandinServer.start() }

    fun startServer() { server }

    /** The test menu, with its hosts pointed at this machine. */
    fun menu(): JsonObject = JsonObject(
        File("src/test/resources/menu.json").readText().replace("{base}", base).replace("{host}", host)
    )

    /** A profile valid for a year, as the account server would list it. */
    fun profile(code: String = CODE, expireSecs: Long = System.currentTimeMillis() / 1000 + 365 * 86400): JsonObject =
        JsonObject().put("active_code", code).put("profile_name", "Test $code").put("name", "Test $code")
            .put("expire_date", expireSecs).put("expire_msg", "Expired").put("style", JsonObject().put("logo", "$base/img/logo.png"))

    /** A fresh MenuRepository holding an activated profile and the menu with its addons. */
    @Suppress("UNCHECKED_CAST")
    fun enter(menu: JsonObject = menu(), vararg profiles: JsonObject = arrayOf(profile())): MenuRepository {
        startServer()
        val repo = MenuRepository()
        MenuRepository.setInstance(repo)
        repo.getPendingState().put("email", "person-test")
        repo.getHomeInfo().put("expiry", System.currentTimeMillis() + 365 * 86400_000L).put("prepayCode", CODE)
        profiles.forEach { p ->
            val code = p["active_code"].asString()
            (repo.cache["list"].value() as ArrayList<String>).add(code)
            (repo.cache["map"].value() as HashMap<String, JsonObject>)[code] = p
        }
        repo.setCurrentCode(profiles.first()["active_code"].asString())
        repo.addCode(menu)
        ApiClient.getInstance().initialize()
        repo.pinStore.load()
        return repo
    }
}
