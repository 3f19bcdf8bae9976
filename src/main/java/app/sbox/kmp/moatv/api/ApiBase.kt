package app.sbox.kmp.moatv.api

/**
 * Base class for the API clients; holds the User-Agent sent with their requests.
 */
open class ApiBase(
    private val userAgent: String = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 2738 Mobile Safari/533.3"
) {
    fun getUserAgent(): String = userAgent
}
