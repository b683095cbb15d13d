package io.tormera.sdk.internal.monitor

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.tormera.sdk.AppStateObserverStarter
import io.tormera.sdk.CallbackRegistry
import io.tormera.sdk.Logger
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Follows the app process going to the background and coming back to the foreground (the
 * process lifecycle given as [lifecycleOwner]) and tells its listeners. [mark] names the reason
 * of the next change, e.g. the SDK itself opening an app sheet.
 */
class AppStateMonitor(
    val lifecycleOwner: LifecycleOwner,
    private val dispatcher: CoroutineDispatcher,
    logger: Logger,
) : CallbackRegistry<AppStateMonitor.AppState>(logger), DefaultLifecycleObserver {

    data class AppState(val type: Type, val reason: Reason) {
        enum class Type {
            FOREGROUND, BACKGROUND;

            val asString: String get() = name.lowercase(Locale.ROOT)
        }

        enum class Reason {
            USER, APP_SHEET;

            val asString: String get() = name.lowercase(Locale.ROOT)
        }
    }

    val running = AtomicBoolean(false)

    @Volatile
    private var reason = AppState.Reason.USER

    fun getDispatcher(): CoroutineDispatcher = dispatcher

    /** Starts following the process lifecycle; the observer is added on [getDispatcher]. */
    suspend fun observeAppState() = withContext(dispatcher) {
        AppStateObserverStarter(this@AppStateMonitor).start()
    }

    fun stopObserving() {
        if (!running.getAndSet(false)) return
        lifecycleOwner.lifecycle.removeObserver(this)
    }

    /** The next background and foreground change happen for [reason]. */
    fun mark(reason: AppState.Reason) {
        this.reason = reason
    }

    override fun onStart(owner: LifecycleOwner) {
        notify(AppState(AppState.Type.FOREGROUND, reason))
        // The return from the marked cause ends it.
        reason = AppState.Reason.USER
    }

    override fun onStop(owner: LifecycleOwner) = notify(AppState(AppState.Type.BACKGROUND, reason))

    private fun notify(state: AppState) = callbacks.values.forEach { it.invoke(state) }
}
