// Stand-in for the maker's common library (com.sbox.common.network): the app's HTTP helper.
// Options: "url", "headers" (name -> value), "body" (text; a JSON object is sent as its text).
// Requests go through HttpClientFactory's shared Ktor client and its host map; the answer is the
// response body as text, whatever the status.
package com.sbox.common.network

import com.sbox.common.json.JsonObject
import com.sbox.common.utils.HttpClientFactory
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsBytes
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.content.TextContent
import java.util.zip.GZIPInputStream

object HttpClient2 {

    /** POST when the options carry a body, else GET. */
    suspend fun request(options: JsonObject): String =
        exchange(options, if (options.get("body").isNull()) HttpMethod.Get else HttpMethod.Post)

    suspend fun get(options: JsonObject): String = exchange(options, HttpMethod.Get)

    suspend fun post(options: JsonObject): String = exchange(options, HttpMethod.Post)

    private suspend fun exchange(options: JsonObject, httpMethod: HttpMethod): String {
        var contentType = ContentType.Text.Plain
        val response = HttpClientFactory.getInstance().defaultClient().request(options.get("url").asString()) {
            method = httpMethod
            options.get("headers").asObject(JsonObject()).forEach { name, value ->
                if (name.equals(HttpHeaders.ContentType, true)) contentType = ContentType.parse(value.asString())
                else headers.append(name, value.asString())
            }
            if (httpMethod == HttpMethod.Post) setBody(TextContent(options.get("body").toString(), contentType))
        }
        val bytes = response.bodyAsBytes()
        return if (response.headers[HttpHeaders.ContentEncoding].equals("gzip", true)) {
            GZIPInputStream(bytes.inputStream()).use { it.readBytes().decodeToString() }
        } else bytes.decodeToString()
    }
}
