// Stand-in for the maker's chat library (com.sbox.chat.di): the chat's Koin module and Koin start.
package com.sbox.chat.di

import com.sbox.chat.core.ChatClient
import com.sbox.chat.core.ChatManager
import com.sbox.chat.core.ChatTheme
import com.sbox.chat.session.AuthSession
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.dsl.KoinAppDeclaration
import org.koin.dsl.module

fun chatModules(): Module = module {
    single { AuthSession() }
    single { ChatManager() }
    single { ChatClient(get(), get()) }
    factory { ChatTheme(get(), get()) }
}

fun initKoin(appDeclaration: KoinAppDeclaration): KoinApplication = startKoin(appDeclaration)
