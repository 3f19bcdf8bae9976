// Stand-in for the maker's common library (com.sbox.common.utils): file storage of the app.
// Files live under a data folder of the user (~/.moatv), or under the folder that the system
// property "moatv.dataDir" names (tests point it at a temporary folder).
package com.sbox.common.utils

import java.io.File

class AppStorage private constructor() {

    /** The data folder; created on first use. */
    fun rootPath(): String {
        val dir = File(System.getProperty("moatv.dataDir") ?: (System.getProperty("user.home") + "/.moatv"))
        dir.mkdirs()
        return dir.absolutePath
    }

    fun makeDirs(path: String) {
        File(path).mkdirs()
    }

    fun contains(path: String): Boolean = File(path).isFile

    fun readBytes(path: String): ByteArray = File(path).readBytes()

    fun readText(path: String): String = File(path).readText()

    fun writeFile(path: String, data: ByteArray) {
        val file = File(path)
        file.parentFile?.mkdirs()
        file.writeBytes(data)
    }

    fun writeText(path: String, text: String) {
        writeFile(path, text.toByteArray())
    }

    companion object {
        private val instance = AppStorage()

        fun getInstance(): AppStorage = instance
    }
}
