package app.sbox.kmp.moatv.secure5

import com.sbox.goblin.Goblin

/**
 * Goblin 로거 Provider.
 * Goblin 이 간단한 로거 인터페이스(`Goblin.Logger`)만 요구하므로
 * KMP 로깅 라이브러리에 맞게 브리지.
 */
object GoblinLoggerProvider {

    /**
     * Created once with the object and returned on every getLogger call.
     */
    private val logger: Goblin.Logger = GoblinLoggerImpl()

    fun getLogger(): Goblin.Logger = logger
}
