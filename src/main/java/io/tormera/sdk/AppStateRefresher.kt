/*
 * Turns app and network state changes reported by a BreathMonitor into manifest syncs through a
 * ManifestFetcher, and also offers a manual refresh. The listener is registered when the object is
 * built and stays until release; start and stop only drive the monitor. refresh and fetchAsync
 * share one busy flag, so only one of them runs at a time.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.monitor.AppStateMonitor
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AppStateRefresher(
    private val interactor: ManifestFetcher,
    private val monitor: BreathMonitor,
    private val logger: Logger,
    private val dispatcher: CoroutineDispatcher,
) : Synchronizer {

    /**
     * Whichever call flips this from false to true with getAndSet goes ahead; any other call that
     * arrives while it is set returns without fetching.
     */
    private val busy: AtomicBoolean = AtomicBoolean(false)

    private val subscription: CallbackRegistry.Registration = monitor.register { e: BreathState ->
        logger.d()
        // A null appState or a null type falls to the else branch, so an event without app state
        // still leads to a fetch.
        when (e.appState?.type) {
            AppStateMonitor.AppState.Type.BACKGROUND -> {
                return@register
            }

            else -> {
                if (e.appState?.reason == AppStateMonitor.AppState.Reason.APP_SHEET) {
                    logger.d()
                    return@register
                }
            }
        }
        fun toFetchTrigger() = when (e.trigger) {
            StateChangeSource.NETWORK -> FetchTrigger.NETWORK_STATE_CHANGE
            StateChangeSource.APP -> FetchTrigger.APP_STATE_CHANGE
        }

        fun connectionType() = e.connectionType
        val trigger = toFetchTrigger()
        val networkType = connectionType()
        logger.d()
        // Each accepted event starts its own coroutine on a new scope; exceptions from fetchAsync
        // are logged there and not rethrown.
        CoroutineScope(dispatcher).launch {
            try {
                fetchAsync(trigger, networkType)
            } catch (e: Exception) {
                logger.d()
            }
        }
    }

        override fun release() {
            logger.d()
            subscription.unregister()
        }

        override fun stop() {
            logger.d()
            monitor.stop()
        }

        override fun start() {
            logger.d()
            monitor.start()
        }

        suspend fun refresh() {
            logger.d()
            if (busy.getAndSet(true)) {
                logger.d()
                return
            }
            // On a normal return the flag stays set until refreshManifest invokes this callback;
            // an exception clears it at once.
            val resetBusy = { logger.d(); busy.set(false) }
            try {
                interactor.refreshManifest(resetBusy)
            } catch (e: Exception) {
                resetBusy()
                throw e
            }
        }

        suspend fun fetchAsync(trigger: FetchTrigger, networkType: NetworkType?) {
            logger.d("asyncFetch - networkType = $networkType")
            // The null check runs first, so a missing network type skips the fetch without
            // touching busy.
            if (networkType == null || busy.getAndSet(true)) {
                logger.d("asyncFetch - busy or networkType = $networkType")
                return
            }
            try {
                interactor.syncManifest(trigger)
            } catch (e: Throwable) {
                logger.d()
                busy.set(false)
                throw e
            }
            logger.d()
            busy.set(false)
        }
    }
