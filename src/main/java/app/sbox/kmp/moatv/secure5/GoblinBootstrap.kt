package app.sbox.kmp.moatv.secure5

import com.sbox.goblin.Goblin

/**
 * Goblin 라이브러리 전역 초기화.
 */
object GoblinBootstrap {

    private var initialized = false

    /**
     * Logger goes to Goblin before the Secure5 debug flag is set.
     */
    fun init() {
        // Every call passes the same logger instance held by GoblinLoggerProvider.
        Goblin.init(GoblinLoggerProvider.getLogger())
        // Secure5 디버그 토글은 Goblin 함수가 아니라 Manager 자체 플래그라 직접 세팅.
        Secure5Manager.setDebugOverride(true)
        initialized = true
    }
}
