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
) : AdLifecycleListener {

    private val busy: AtomicBoolean = AtomicBoolean(false)

    private val subscription: CallbackRegistry.Registration = monitor.register { e: BreathState ->
        logger.debug2()
        when (e.appState?.type) {
            AppStateMonitor.State2.Type2.BACKGROUND -> {
                return@register
            }

            else -> {
                if (e.appState?.reason == AppStateMonitor.State2.Reason.APP_SHEET) {
                    logger.debug2()
                    return@register
                }
            }
        }
        fun toFetchTrigger() = when (e.trigger) {
            AdSource.NETWORK -> FetchTrigger.NETWORK_STATE_CHANGE
            AdSource.APP -> FetchTrigger.APP_STATE_CHANGE
        }

        fun connectionType() = e.connectionType
        val trigger = toFetchTrigger()
        val networkType = connectionType()
        logger.debug2()
        CoroutineScope(dispatcher).launch {
            try {
                fetchAsync(trigger, networkType)
            } catch (e: Exception) {
                logger.debug2()
            }
        }
    }

        override fun onPrepared() {
            logger.debug2()
            subscription.unregister()
        }

        override fun onStarted() {
            logger.debug2()
            monitor.stop()
        }

        override fun onFinished() {
            logger.debug2()
            monitor.start()
        }

        suspend fun refresh() {
            logger.debug2()
            if (busy.getAndSet(true)) {
                logger.debug2()
                return
            }
            val resetBusy = { logger.debug2(); busy.set(false) }
            try {
                interactor.refreshManifest(resetBusy)
            } catch (e: Exception) {
                resetBusy()
                throw e
            }
        }

        suspend fun fetchAsync(trigger: FetchTrigger, networkType: NetworkType?) {
            logger.debug2("asyncFetch - networkType = $networkType")
            if (networkType == null || busy.getAndSet(true)) {
                logger.debug2("asyncFetch - busy or networkType = $networkType")
                return
            }
            try {
                interactor.syncManifest(trigger)
            } catch (e: Throwable) {
                logger.debug2()
                busy.set(false)
                throw e
            }
            logger.debug2()
            busy.set(false)
        }
    }
