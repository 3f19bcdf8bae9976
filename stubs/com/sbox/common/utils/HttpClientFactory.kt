// Stand-in for the maker's common library (com.sbox.common.utils): makes the app's HTTP clients,
// handed on to Ktor's CIO engine. Instead of the maker's DNS-over-HTTPS resolver it applies the
// "hostMap" of the settings file (see NativeUtils): a request to a host listed there, or to any
// other host when "*" is listed, goes over plain HTTP to the "host:port" given for it, with the
// original name kept in the Host header, so no run calls an outside host.
package com.sbox.common.utils

import com.sbox.common.json.JsonObject
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.http.HttpHeaders
import io.ktor.http.URLProtocol
import java.net.InetAddress

class HttpClientFactory private constructor() {

    private var defaultClient: HttpClient? = null

    /** A new client; config "followRedirects" (default true). Other options (useDoh, pfxInfo) have no use here. */
    fun createClient(config: JsonObject): HttpClient = HttpClient(CIO) {
        followRedirects = config.get("followRedirects").asBoolean(true)
        engine {
            requestTimeout = 30_000
            endpoint.connectTimeout = 10_000
        }
        install(HostMapping)
    }

    /** The client that HttpClient2 shares between requests. */
    @Synchronized
    internal fun defaultClient(): HttpClient = defaultClient ?: createClient(JsonObject()).also { defaultClient = it }

    /** Addresses of [host], taken from the host map where it lists the host. */
    fun resolveHost(host: String): List<String> {
        val target = mappedTarget(host)?.substringBeforeLast(':') ?: host
        return InetAddress.getAllByName(target).map { it.hostAddress }
    }

    /** Drops the shared client, so the next request opens new connections. */
    @Synchronized
    fun reset() {
        defaultClient?.close()
        defaultClient = null
    }

    companion object {
        private val instance = HttpClientFactory()

        fun getInstance(): HttpClientFactory = instance

        private val localHosts = setOf("localhost", "127.0.0.1", "::1", "[::1]")

        /** The "host:port" that requests to [host] go to, or null when they go to the host itself. */
        internal fun mappedTarget(host: String): String? {
            if (host.lowercase() in localHosts) return null
            val map = NativeUtils.settings().get("hostMap")
            return map.get(host.lowercase()).asString(map.get("*").asString("")).ifEmpty { null }
        }

        private val HostMapping = createClientPlugin("HostMapping") {
            onRequest { request, _ ->
                val url = request.url
                val target = mappedTarget(url.host) ?: return@onRequest
                val original = if (url.port == url.protocol.defaultPort || url.port == 0) url.host else "${url.host}:${url.port}"
                request.headers[HttpHeaders.Host] = original
                url.protocol = URLProtocol.HTTP
                url.host = target.substringBeforeLast(':')
                url.port = target.substringAfterLast(':').toInt()
            }
        }
    }
}
