/*
 * Reports an initialization failure to the listener, passing an InitError through unchanged and
 * replacing any other Throwable with an INTERNAL_ERROR one.
 */
package io.tormera.sdk

class InitErrorNotifier(
    private val error: Throwable,
    private val listener: InitializationListener
) {
    fun notifyError() {
        val notifiable = when (error) {
            is InitError -> error
            else -> InitError(InitError.Type.INTERNAL_ERROR)
        }
        listener.onInitializationError(notifiable)
    }
}
