/*
 * Pushes stored tracking events to the tracker, one run at a time. A monitor callback registered
 * at construction and a repository subscription made in start both feed launchSync, which runs
 * synchronize on the dispatcher. The monitor callback skips its launch while the app state is
 * background.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.monitor.AppStateMonitor
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SyncManager(
    private val monitor: BreathMonitor,
    private val repository: TrackingEventRepository,
    private val tracker: MacroProcessor,
    private val logger: Logger,
    private val dispatcher: CoroutineDispatcher
) : Synchronizer {

    private val busy = AtomicBoolean(false)
    private var cancelTask: Subscription? = null

    private val stateSubscription = monitor.register { state ->
        if (state.appState?.type != AppStateMonitor.AppState.Type.BACKGROUND) {
            launchSync(state.connectionType)
        }
    }

    override fun release() {
        stateSubscription.unregister()
        cancelTask?.block?.invoke()
    }

    override fun stop() {
        monitor.stop()
        cancelTask?.block?.invoke()
    }

    override fun start() {
        monitor.start()
        cancelTask = repository.subscribe {
            val state = monitor.networkMonitor.state
            launchSync(state.networkType)
        }
    }

    private fun launchSync(networkType: NetworkType?) {
        CoroutineScope(dispatcher).launch {
            synchronize(networkType)
        }
    }

    suspend fun synchronize(networkType: NetworkType?) {
        // getAndSet claims the flag atomically, so a launch during a run returns instead of
        // queuing. A null network type also skips.
        if (networkType == null || busy.getAndSet(true)) {
            logger.debug("asyncSynchronize - busy or networkType = $networkType")
            return
        }

        try {
            repository.getEvents()
                .run { tracker.enqueue(this)?.join() }
        } finally {
            // Reset in finally so a failed enqueue does not block later syncs.
            busy.set(false)
        }
    }
}
