// Stand-in for the maker's common library (com.sbox.common.core): the library's start-up. It
// makes sure the device serial and the stored preferences are there, and follows the window
// being minimised and restored, which DebugConfig.FeatureFlags reports as background/foreground.
package com.sbox.common.core

import com.sbox.common.data.DebugConfig
import com.sbox.common.storage.ConfigStore
import com.sbox.common.utils.SystemBarsController
import java.awt.AWTEvent
import java.awt.Toolkit
import java.awt.event.WindowEvent

class AppServices private constructor() {

    private var started = false

    @Synchronized
    fun start() {
        if (started) return
        started = true
        SystemBarsController.getInstance().getDsn()
        ConfigStore.getInstance()
        Toolkit.getDefaultToolkit().addAWTEventListener({ event ->
            when (event.id) {
                WindowEvent.WINDOW_ICONIFIED -> DebugConfig.FeatureFlags.setForeground(false)
                WindowEvent.WINDOW_DEICONIFIED -> DebugConfig.FeatureFlags.setForeground(true)
            }
        }, AWTEvent.WINDOW_EVENT_MASK)
    }

    companion object {
        private val instance = AppServices()

        fun getInstance(): AppServices = instance
    }
}
