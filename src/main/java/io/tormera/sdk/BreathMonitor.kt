/*
 * Turns network and app-state change notifications into analytics events and BreathState callbacks
 * for every registered observer. Two listeners are registered on the monitors when the object is
 * built, and each times the gap since its previous change before tracking it. start() then begins
 * network listening and launches app-state observation, and stop() ends both. Network changes
 * reach observers only while connected, but every app-state change is forwarded together with the
 * current network type.
 */
package io.tormera.sdk

import android.os.SystemClock
import io.tormera.sdk.internal.monitor.AppStateMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Monitors different kinds of states (Internet connection, app state changes)
 * and notifies the registered observers about them
 *
 * @property initializeTime time when monitor was initialized
 * @property networkMonitor listens for network connectivity changes
 * @property appStateMonitor listens for app state changes
 * @property analytics for logging monitored events
 * @property logger for logging
 */
class BreathMonitor(
    val initializeTime: Long,
    val networkMonitor: NetworkMonitor,
    val appStateMonitor: AppStateMonitor,
    val analytics: AnalyticsRepository,
    logger: Logger,
) : CallbackRegistry<BreathState>(logger) {
    /**
     * Both last-change times start at initializeTime, so the first interval is only meaningful if
     * initializeTime comes from SystemClock.elapsedRealtime(), the clock used for later readings.
     */
    private var lastNetworkChangeTime: Long = initializeTime
    private var lastAppStateChangeTime: Long = initializeTime
    private val networkSubscription = networkMonitor.register { networkState ->
        val now = SystemClock.elapsedRealtime()
        // Example: a previous change at 1000 ms and this one at 4500 ms give an interval of 3500,
        // sent as the string "3500".
        val interval = now - lastNetworkChangeTime
        lastNetworkChangeTime = now
        val networkTypeString = networkState.networkType?.asString ?: "no_connection"
        analytics.track(
            AnalyticEventMeta(
                name = "network_state_changed",
                payload = hashMapOf(
                    "state" to networkTypeString,
                    "time_since_last_change" to "$interval"
                )
            )
        )
        // Disconnections are still tracked above but are not passed to observers; connected states
        // are sent with a null app state.
        if (networkState.connected) {
            logger.info("network - connectionType = ${networkState.networkType}")
            callbacks.forEach { (_, v) ->
                v.invoke(
                    BreathState(
                        StateChangeSource.NETWORK,
                        networkState.networkType,
                        null
                    )
                )
            }
        }

    }

    private val appStateSubscription = appStateMonitor.register { appState ->
        val now = SystemClock.elapsedRealtime()
        val interval = now - lastAppStateChangeTime
        lastAppStateChangeTime = now
        analytics.track(
            AnalyticEventMeta(
                name = "app_state_changed",
                payload = hashMapOf(
                    "state" to appState.type.asString,
                    "type" to appState.reason.asString,
                    "time_since_last_change" to "$interval"
                )
            )
        )
        // The connection type is read from the network monitor's state at this moment, not from
        // the last network event that was forwarded.
        callbacks.forEach { (_, v) ->
            v.invoke(
                BreathState(
                    StateChangeSource.APP,
                    connectionType = networkMonitor.state.networkType,
                    appState = appState
                )
            )
        }

    }

    /**
     * Call this method to start the internet connectivity and app state monitoring.
     */
    fun start() {
        networkMonitor.register()
        // The scope is not kept, so stopping relies on stopObserving() in stop() rather than on
        // cancelling this coroutine.
        CoroutineScope(appStateMonitor.getDispatcher()).launch {
            appStateMonitor.observeAppState()
        }
    }

    /**
     * Call this method to stop the internet connectivity and app state monitoring.
     */
    fun stop() {
        networkMonitor.unregister()
        appStateMonitor.stopObserving()
    }

    /**
     * Equality covers only the five constructor values; registered callbacks and last-change times
     * are ignored, and hashCode() below combines the same values so equal monitors hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BreathMonitor) return false

        if (initializeTime != other.initializeTime) return false
        if (networkMonitor != other.networkMonitor) return false
        if (appStateMonitor != other.appStateMonitor) return false
        if (analytics != other.analytics) return false
        if (logger != other.logger) return false

        return true
    }

    override fun hashCode(): Int {
        var result = initializeTime.hashCode()
        result = 31 * result + networkMonitor.hashCode()
        result = 31 * result + appStateMonitor.hashCode()
        result = 31 * result + analytics.hashCode()
        result = 31 * result + logger.hashCode()
        return result
    }


    override fun toString(): String {
        return "BreathMonitor(initializeTime=$initializeTime, networkMonitor=$networkMonitor, appStateMonitor=$appStateMonitor, analytics=$analytics, logger=$logger)"
    }


}
