// Stand-in for the maker's common library (com.sbox.common.utils): encoding of cached text.
// Cache files are gzip-compressed UTF-8; decode throws on bytes that are not, and the callers
// then read them as plain text.
package com.sbox.common.utils

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

class ContentDecoder private constructor() {

    fun encode(text: String): ByteArray {
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { it.write(text.toByteArray()) }
        return out.toByteArray()
    }

    fun decode(bytes: ByteArray): String = GZIPInputStream(bytes.inputStream()).use { it.readBytes().decodeToString() }

    companion object {
        private val instance = ContentDecoder()

        fun getInstance(): ContentDecoder = instance
    }
}
