// Stand-in for the maker's common library (com.sbox.common.utils): the cipher of the app's
// protocol. AES/CBC/PKCS5Padding with the key and IV strings as UTF-8 bytes (16, 24 or 32 byte
// keys, 16 byte IVs), cipher text as Base64.
package com.sbox.common.utils

import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class CryptoUtils private constructor() {

    fun encrypt(text: String, key: String, iv: String): String =
        Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.toByteArray()))

    fun decrypt(text: String, key: String, iv: String): String =
        cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.getMimeDecoder().decode(text.trim())).decodeToString()

    private fun cipher(mode: Int, key: String, iv: String): Cipher =
        Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
            init(mode, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
        }

    companion object {
        private val instance = CryptoUtils()

        fun getInstance(): CryptoUtils = instance
    }
}
