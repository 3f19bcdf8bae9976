/*
 * Keeps Goblin NPT listener state in atomic references that callbacks may write from any thread.
 * The GoblinNptListener stores the listener info, its ready flag and the latest caller. A caller
 * record embeds the stored listener info, so onCreateNptListener must run before onNewNptCaller or
 * the caller is dropped. The object also builds a JSON-aware Ktor client and a coroutine context.
 * Callback logging is gated by the AppInfo setting and a runtime override.
 */
package app.sbox.kmp.moatv.secure5

import app.sbox.kmp.moatv.AppInfo
import app.sbox.kmp.moatv.async.AsyncScope
import com.sbox.goblin.GoblinNptListener
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig
import io.ktor.serialization.kotlinx.json.json
import kotlin.coroutines.CoroutineContext
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

/**
 * Secure5 / Goblin NPT 리스너 상태 매니저.
 */
object Secure5Manager : AsyncScope {

    private const val TEMP_SUFFIX = ".tmp"

    private const val LOG_TAG = "sec5"

    /**
     * 디버그 로깅 on/off. AppInfo 설정을 따른다.
     */
    private val debugLogging = AppInfo.isEnabled()

    private const val SERVICE_NAME = "secure5"
    private val autoStart = true

    /**
     * encodeDefaults writes default-valued properties, coerceInputValues falls back to defaults
     * for nulls in non-null fields, and ignoreUnknownKeys lets extra server fields decode without
     * failing.
     */
    private val json = Json { configureJson() }
    private fun JsonBuilder.configureJson() {
        encodeDefaults = true
        coerceInputValues = true
        ignoreUnknownKeys = true
    }
    /**
     * Properties initialize in declaration order and the builder runs immediately, so json must
     * stay declared above this line or ContentNegotiation would receive an uninitialized value.
     */
    private val httpClient = HttpClient { configureHttpClient() }
    private fun HttpClientConfig<*>.configureHttpClient() {
        install(ContentNegotiation) {
            configureContentNegotiation()
        }
    }
    private fun ContentNegotiationConfig.configureContentNegotiation() {
        json(json)
    }

    /** 테스트용 비디오 URL. */
    private val testVideoUrl = "http://media.example/test-videos/MBC.ts"
    private val supervisorJob = SupervisorJob()
    /**
     * The SupervisorJob keeps one failing child coroutine from cancelling its siblings or this
     * scope.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Default + supervisorJob
    private val started = atomic(false)
    private val channelRef = atomic<Any?>(null)
    private val ntpRef = atomic<Any?>(null)
    private val sessionRef = atomic<Any?>(null)
    private val serverRef = atomic<Any?>(null)
    private val connecting = atomic(false)
    private val listenerRef = atomic<NptListenerInfo?>(null)
    /**
     * Each accepted caller replaces the previous record; only the latest is kept.
     */
    private val nptCallerInfo = atomic<NptNewCallerInfo?>(null)
    /**
     * Written by onCreateNptListener and read by onNewNptCaller, which needs it non-null.
     */
    private val nptListenerInfo = atomic<NptListenerInfo?>(null)
    private val listenerReady = atomic(false) // 리스너 채널이 준비됐는지
    private val active = atomic(true)
    /**
     * 60_000 ms is 60 seconds; the retry delay below is 20_000 ms, or 20 seconds.
     */
    private val timeoutMillis = atomic(60_000L)
    private val retryDelayMillis = atomic(20_000L)
    private val connected = atomic(false)
    private val lastEventTime = atomic(0L)
    private val startTime = atomic(0L)
    private var debugOverride: Boolean = false
    private var lastStatus: String = ""
    private val released = atomic(false)

    /** Goblin NPT 리스너. 리스너/발신자 정보를 받아 저장한다. */
    private val nptListener =
        GoblinNptListener(
            object : GoblinNptListener.Listener {
                // Each call replaces any earlier listener info, so later callers attach to the
                // newest listener.
                override fun onCreateNptListener(peerId: String, peerKey: String, localAddress: String) {
                    log("[@sec5:svc] new npt listener info:")
                    log("[@sec5:svc]   peerId      =" + peerId)
                    log("[@sec5:svc]   peerKey     =" + peerKey)
                    log("[@sec5:svc]   localAddress=" + localAddress)
                    val listenerInfo = NptListenerInfo(peerId, peerKey, localAddress)
                    nptListenerInfo.value = listenerInfo
                }
                // The flag is overwritten on every call, so a later false clears an earlier true.
                override fun onNptListenerReady(ready: Boolean) {
                    log("[@sec5:svc] npt listener ready = " + ready)
                    listenerReady.value = ready
                }
                override fun onNewNptCaller(localPeerId: String, localAddress: String, remotePeerId: String, remoteAddress: String) {
                    log("[@sec5:svc] new npt caller info:")
                    log("[@sec5:svc]   localPeerId  =" + localPeerId)
                    log("[@sec5:svc]   localAddress =" + localAddress)
                    log("[@sec5:svc]   remotePeerId =" + remotePeerId)
                    log("[@sec5:svc]   remoteAddress=" + remoteAddress)
                    // Reading once into a local makes the null check and the copy use the same
                    // snapshot even if another callback replaces it.
                    val listenerInfo = nptListenerInfo.value
                    // When no listener info was stored, the caller is ignored and nptCallerInfo
                    // keeps its previous value.
                    if (listenerInfo == null) {
                        // 비정상 상태, 해당 콜백이 발생하려면 npt listener 가 설정이 되어 있어야 하는데 그렇지 않다고 함.
                        return
                    }

                    // The caller record gets its own NptListenerInfo instance; its fields are
                    // immutable Strings, so sharing them with the original is harmless.
                    val callerInfo = NptNewCallerInfo(localPeerId, localAddress, remotePeerId, remoteAddress, listenerInfo.copy())  // deep copy
                    nptCallerInfo.value = callerInfo
                }
            }
        )

    /**
     * Every callback message passes through here, so the two flags decide all listener logging at
     * info level under LOG_TAG.
     */
    private fun log(message: String) {
        // Logs when debugLogging (read once when the object initializes) or the runtime flag is on.
        if (debugLogging || debugOverride) Napier.i(message, null, LOG_TAG)
    }

    /** 런타임 디버그 플래그 설정. */
    fun setDebugOverride(enabled: Boolean) { debugOverride = enabled }
}
