// Stand-in for the maker's account server (the licence server): the "bmx" paths (/bmx/ac, /rd,
// /rs1, /result and the account and menu look-ups) and the "oass" paths (/oass/checkAtStartup.php,
// /actiByPrepayCode.php). It reads each request with the keys of its api in the settings file
// and always answers with a refusal, an errCode reply encrypted as the callers expect: no input
// activates this device, redeems a code or passes a check.
package moatv.standin

import com.sbox.common.json.JsonObject

object LicenceServer {
    private const val REFUSED = 403
    private const val BAD_REQUEST = 400

    fun handle(req: Request): Response {
        val api = req.path.substringAfter('/').substringBefore('/')
        val keys = Keys(api)
        val request = try {
            JsonObject(keys.decrypt(req.body))
        } catch (_: Exception) {
            null
        }
        val reply = JsonObject()
        if (request == null) {
            reply.put("errCode", BAD_REQUEST).put("errMsg", "The request could not be read.")
        } else {
            reply.put("errCode", REFUSED).put("errMsg", refusal(req.path.substringAfterLast('/'), request))
        }
        return text(keys.encrypt(reply.toJsonString()))
    }

    /** The reason given for [call], naming what the request asked for. */
    private fun refusal(call: String, request: JsonObject): String {
        val device = request["dsn"].asString("")
        val code = listOf("active_code", "second_key", "code1").firstNotNullOfOrNull { request[it].asStringOrNull()?.ifEmpty { null } }
        val type = request["type"].asString("")
        return when {
            code != null -> "The code $code is not valid for device $device."
            type.isNotEmpty() -> "Activation ($type) is not available for device $device."
            else -> "Device $device is not activated ($call)."
        }
    }
}
