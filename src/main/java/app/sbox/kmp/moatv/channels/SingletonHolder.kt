package app.sbox.kmp.moatv.channels

class SingletonHolder private constructor() {
    companion object {
        @JvmStatic
        fun getInstance(): MenuRepository {
            // Creates and registers a MenuRepository on first use, so later callers share that
            // instance.
            var repository = MenuRepository.getInstance()
            if (repository == null) {
                repository = MenuRepository()
                MenuRepository.setInstance(repository)
            }
            return repository
        }
    }
}
