// Stand-in for the maker's chat library (com.sbox.chat.core.di): access to the started Koin.
package com.sbox.chat.core.di

import org.koin.core.Koin
import org.koin.core.context.GlobalContext

object KoinProvider {
    fun getKoin(): Koin = GlobalContext.get()
}
