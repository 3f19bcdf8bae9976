// Stand-in for the maker's common library (com.sbox.common.utils): URL encoding of query values.
package com.sbox.common.utils

import java.net.URLEncoder

class UrlEncoder private constructor() {

    fun encode(text: String): String = URLEncoder.encode(text, Charsets.UTF_8)

    companion object {
        private val instance = UrlEncoder()

        fun getInstance(): UrlEncoder = instance
    }
}
