/*
 * Uploads stored analytics events as a batch when the monitor reports a non-background state or
 * the repository's subscription callback fires. Both triggers reach synchronize through launchSync
 * on the dispatcher, and an atomic busy flag allows one batch at a time. start resumes the monitor
 * and subscribes to the repository. stop and release run the subscription's block, and release
 * also drops the state callback.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.monitor.AppStateMonitor
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SyncScheduler(
    private val monitor: BreathMonitor,
    private val repository: AnalyticsRepository,
    private val tracker: EventBatchWriter,
    private val logger: Logger,
    private val dispatcher: CoroutineDispatcher
) : Synchronizer {

    private val isBusy = AtomicBoolean(false)

    private val stateSubscription = monitor.register { state ->
        if (state.appState?.type != AppStateMonitor.AppState.Type.BACKGROUND) {
            launchSync(state.connectionType)
        }
    }

    private fun launchSync(networkType: NetworkType?) {
        val scope = CoroutineScope(dispatcher)
        scope.launch { synchronize(networkType) }
    }

    suspend fun synchronize(networkType: NetworkType?) {
        // A null network type skips the run, and getAndSet claims the flag atomically.
        if (networkType == null || isBusy.getAndSet(true)) {
            logger.i("asyncSynchronize - busy or networkType = ${networkType}")
            return
        }

        try {
            val sessions = repository.getEvents()
            tracker.writeBatch(sessions)
        } finally {
            // Cleared in finally so that a failed write does not leave syncing blocked.
            isBusy.set(false)
        }
    }

    private var syncJob: Subscription? = null

    override fun stop() {
        logger.v("stop")
        monitor.stop()
        syncJob?.block?.invoke()
    }

    override fun start() {
        logger.v("start")
        monitor.start()
        syncJob = repository.subscribe {
            launchSync(monitor.networkMonitor.state.networkType)
        }
    }

    override fun release() {
        logger.v("release")
        stateSubscription.unregister()
        syncJob?.block?.invoke()
    }
}
