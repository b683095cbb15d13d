/*
 * Tracks the device's connection through an Android network callback, keeps the latest
 * ConnectionState and tells the callbacks held by CallbackRegistry about connects and losses. Each
 * system event is launched onto a dispatcher that runs one task at a time, and it reads and writes
 * state under a mutex. connectivityManager, networkRequest and state must all be set before
 * register is called. register and unregister can then toggle the system callback on and off any
 * number of times.
 */
package io.tormera.sdk

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class NetworkMonitor(
    logger: Logger,
    dispatcher: CoroutineDispatcher,
) : CallbackRegistry<NetworkMonitor.ConnectionState>(
    logger,
) {
    /**
     * A null type means disconnected. WIFI gives connected=true and wifiOrEthernetConnected=true,
     * while CELLULAR gives connected=true and wifiOrEthernetConnected=false.
     */
    class ConnectionState(val networkType: NetworkType?) {
        val connected: Boolean = networkType != null
        val wifiOrEthernetConnected: Boolean = networkType == NetworkType.WIFI || networkType == NetworkType.ETHERNET
    }

    private val mutex = Mutex()
    // One change at a time, in the order Android reports them, so a loss after a change stays lost.
    private val callbackDispatcher = dispatcher.limitedParallelism(1)
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * These lateinit fields throw UninitializedPropertyAccessException if they are read before
     * assignment, and state is read by the first callback event.
     */
    lateinit var connectivityManager: ConnectivityManager
    lateinit var networkRequest: NetworkRequest

    lateinit var state: ConnectionState

    fun register() {
        // Calling this again while a callback exists does nothing, so the system never holds two
        // callbacks from this monitor.
        if (networkCallback != null) return

        logger.d { "registerNetworkCallback" }
        networkCallback =
            object : ConnectivityManager.NetworkCallback() {
                override fun onCapabilitiesChanged(
                    network: Network,
                    networkCapabilities: NetworkCapabilities
                ) {
                    super.onCapabilitiesChanged(network, networkCapabilities)

                    CoroutineScope(callbackDispatcher).launch {
                        // Non-null capabilities always map to a non-null type, so this event
                        // always counts as connected.
                        val networkType = toNetworkType(networkCapabilities)
                        mutex.withLock {
                            logger.d { "onCapabilitiesChanged - networkType = $networkType" }

                            val newState = ConnectionState(networkType)
                            val wasDisconnected = !state.connected
                            // A change of capabilities on the same type keeps the old state
                            // object. Going from disconnected to CELLULAR replaces the state and
                            // notifies observers. Going from WIFI to CELLULAR replaces the state
                            // without notifying them.
                            if (state.networkType != networkType) {
                                state = newState
                            }
                            // observers only hear about a change from disconnected to connected
                            if (wasDisconnected) {
                                callbacks.values.forEach { it.invoke(newState) }
                            }
                        }
                    }
                }

                override fun onLost(network: Network) {
                    super.onLost(network)
                    CoroutineScope(callbackDispatcher).launch {
                        mutex.withLock {
                            logger.d { "onLost" }

                            val newState = ConnectionState(null)
                            // A second loss in a row finds the state already disconnected, so
                            // observers hear about it only once.
                            val wasConnected = state.connected
                            state = newState
                            if (wasConnected) {
                                callbacks.values.forEach { it.invoke(newState) }
                            }
                        }
                    }
                }
            }

        connectivityManager.requestNetwork(networkRequest, networkCallback!!)
    }

    fun unregister() {
        logger.d { "unregisterNetworkCallback" }
        // Calling unregister without an earlier register does nothing. Clearing the field
        // afterwards lets register add a fresh callback.
        if (networkCallback == null) return
        connectivityManager.unregisterNetworkCallback(networkCallback!!)
        networkCallback = null
    }

    /**
     * Asks the system directly on each call and neither reads nor updates state.
     */
    fun getCurrentNetworkType(): NetworkType? {
        val network = connectivityManager.activeNetwork
        val capabilities = network?.let { connectivityManager.getNetworkCapabilities(it) }
        return toNetworkType(capabilities)
    }

    /**
     * The checks run in order, so a network that has both WIFI and CELLULAR transports reports
     * WIFI. Any other transport gives UNKNOWN, which still counts as connected.
     */
    private fun toNetworkType(capabilities: NetworkCapabilities?): NetworkType? =
        when {
            capabilities == null -> null
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.CELLULAR
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkType.ETHERNET
            else -> NetworkType.UNKNOWN
        }
}
