package io.tormera.sdk

/** Hears how [Tormera.initialize] ended. */
interface InitializationListener {
    fun onInitialized()

    fun onInitializationError(error: InitError)
}
