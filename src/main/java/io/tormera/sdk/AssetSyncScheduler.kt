/*
 * Refreshes stored advertising assets each time the monitor reports a state whose app state is not
 * background, a null app state included. The callback registered at construction launches
 * synchronize on the dispatcher. synchronize sorts the repository's current advertisings, fetches
 * assets for them and saves the result. start and stop forward to the monitor, and release drops
 * the callback.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.monitor.AppStateMonitor
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AssetSyncScheduler(
    private val monitor: BreathMonitor,
    private val repository: AdvertisingRepository,
    private val assetLoader: AdvertisingFetcher,
    private val logger: Logger,
    private val dispatcher: CoroutineDispatcher
) : Synchronizer {

    private val stateSubscription = monitor.register { state ->
        if (state.appState?.type != AppStateMonitor.AppState.Type.BACKGROUND) {
            CoroutineScope(dispatcher).launch {
                synchronize(state.connectionType)
            }
        }
    }

    private val isBusy = AtomicBoolean(false)

    suspend fun synchronize(networkType: NetworkType?) {
        // getAndSet checks and claims the flag in one atomic step, so an overlapping trigger
        // returns at once instead of fetching a second time.
        if (networkType == null || isBusy.getAndSet(true)) {
            logger.i("asyncSynchronize - busy or networkType = ${networkType}")
            return
        }

        try {
            val rewards = repository.getCurrentAdvertisings().sortedWith(PriorityComparator())
            val assets = assetLoader.fetchAdvertising(rewards)
            repository.saveAdvertisings(assets)
        } finally {
            isBusy.set(false)
        }
    }

    override fun stop() {
        logger.v("stop")
        monitor.stop()
    }

    override fun start() {
        logger.v("start")
        monitor.start()
    }

    override fun release() {
        logger.v("release")
        stateSubscription.unregister()
    }
}
