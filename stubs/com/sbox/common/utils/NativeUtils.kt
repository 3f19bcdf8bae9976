// Stand-in for the maker's native library (com.sbox.common.utils.NativeUtils), which is not to be
// had. It answers the {api, func} requests of the app from a settings file that ships with the
// program (native-settings.json on the class path, or the file that the system property
// "moatv.nativeSettings" names): keys, IVs, host lists and URL templates, every host pointing at
// this machine. The same file holds "hostMap", read by HttpClientFactory.
package com.sbox.common.utils

import com.sbox.common.json.JsonObject
import java.io.File

object NativeUtils {

    private val settings: JsonObject by lazy {
        val path = System.getProperty("moatv.nativeSettings")
        val text = if (path != null) File(path).readText()
        else NativeUtils::class.java.getResource("/native-settings.json")!!.readText()
        JsonObject(text)
    }

    internal fun settings(): JsonObject = settings

    /** Answers a request such as {"api":"bmx","func":"cInfo"}; throws for a pair the settings lack. */
    fun nativeCall(json: String): String {
        val request = JsonObject(json)
        val api = request.get("api").asString()
        val func = request.get("func").asString()
        return settings.get("native").get(api).get(func).asObject().toJsonString()
    }
}
