/*
 * Runs a repeating poll on the IO dispatcher. Each round reports play events through the bmx
 * ApiClient and parses the reply as JSON. It then merges any plugins entries into config.plugins
 * and acts on the numeric result code. Codes 1001, 1002 and 1004 show dialogs on the main
 * dispatcher, 1003 resets the shared HttpClientFactory instance, and 1011 stores an operator
 * notice in the home data. restartWatchdog and stopWatchdog share pollJob, and restartWatchdog
 * cancels any existing loop before launching a new one.
 */
package app.sbox.kmp.moatv.channels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.sbox.kmp.moatv.api.ApiClient
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.HttpClientFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PollingViewModel(val config: MenuRepository) : ViewModel() {

    val getHeaders = JsonObject()

    /**
     * Handle of the current loop, null until restartWatchdog first runs.
     */
    private var pollJob: Job? = null

    /**
     * 启动心跳轮询
     */
    fun restartWatchdog() {
        pollJob?.cancel()
        // The interval comes from the wdt field of the pin data. If reading it throws, the
        // interval falls back to 50000 ms, so the first request goes out 50 seconds after start.
        val timeoutMillis: Long = try {
            config.getPinData().get("wdt").asLong()
        } catch (e: Exception) {
            50000L
        }

        pollJob = viewModelScope.launch(Dispatchers.IO) {
            while (isActive) {
                // The wait comes before the request, so a restart never polls immediately.
                delay(timeoutMillis)
                val response: JsonObject = try {
                    val pollUrl = config.apiClients.get("bmx")!! as ApiClient
                    val rawResponse: String = pollUrl.reportPlayEvent(config.currentCode, config.reports)
                    JsonObject(rawResponse)
                } catch (_: Exception) {
                    JsonObject()
                }
                val watchdogMode: Int = response.get("result").asInt(0)
                try {
                    val pluginUpdate = response.get("plugins").asObject()
                    for (key in pluginUpdate.keys()) {
                        // Each plugin entry is handled on its own, so one malformed entry does not
                        // stop the others from being stored.
                        try {
                            val pluginData = pluginUpdate.get(key).asObject()
                            config.plugins.put(key, pluginData)
                        } catch (_: Exception) {}
                    }
                } catch (_: Exception) {}

                when (watchdogMode) {
                    1001 -> {
                        val msg: String = response.get("msg").asString("")
                        // An empty or missing msg shows no dialog.
                        if (msg.isNotEmpty()) {
                            withContext(Dispatchers.Main) { AlertDialogSender(msg).runSuspend(this) }
                        }
                    }
                    1002 -> {
                        val msg: String = response.get("msg").asString("")
                        if (msg.isNotEmpty()) {
                            withContext(Dispatchers.Main) { AlertDialogLambda(msg).runSuspend(this) }
                        }
                    }
                    1003 -> {
                        HttpClientFactory.getInstance().reset()
                    }
                    1004 -> {
                        try {
                            val msg: String = response.get("msg").asString("")
                            if (msg.isNotEmpty()) {
                                withContext(Dispatchers.Main) { AlertDialogSplashLambda(msg).runSuspend(this) }
                            }
                        } catch (_: Exception) {}
                    }
                    1011 -> {
                        try {
                            recordOperatorNoti(response.get("operatornoti").asString(""))
                        } catch (_: Exception) {}
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * 停止心跳轮询
     */
    fun stopWatchdog() {
        pollJob?.cancel()
    }

    /**
     * 将运营商通知写入首页数据
     */
    private fun recordOperatorNoti(newNoti: String) {
        // If any step fails, for example because homeInfo is absent or is not an object, the home
        // data is left unchanged.
        try {
            val menuRepo = MenuRepository.getInstance()
            val homeInfo = menuRepo.getHomeInfo()
            homeInfo.get("homeInfo").asObject().set("operatorNoti", newNoti)
        } catch (_: Exception) {}
    }
}
