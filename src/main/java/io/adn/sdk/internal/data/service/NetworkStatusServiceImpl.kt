/*
 * Tracks the device's connection as a ConnectionInfo held in a StateFlow, where null means there
 * is no connected network. The constructor registers a default-network callback and takes a first
 * reading. After that, capability changes re-read the state and onLost clears it. Each reading
 * comes from activeNetworkInfo, which maps the transport, and for mobile the subtype, to a
 * ConnectionType. awaitConnection suspends until a non-null value is present.
 */
package io.adn.sdk.internal.data.service

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import androidx.core.net.ConnectivityManagerCompat
import io.adn.sdk.internal.domain.model.metrics.ConnectionInfo
import io.adn.sdk.internal.domain.model.metrics.ConnectionType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

internal class NetworkStatusServiceImpl(
    private val context: Context
) : NetworkStatusService {

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val connectionInfoFlow = MutableStateFlow<ConnectionInfo?>(null)
    private val networkCallback = NetworkStateCallback()

    init {
        registerNetworkCallback()
        refreshConnectionInfo()
    }

    override suspend fun awaitConnection(): ConnectionInfo {
        // Reading fresh state before waiting means a connection that is already up returns at
        // once, even if no callback has fired since the last change.
        refreshConnectionInfo()
        return connectionInfoFlow.filterNotNull().first()
    }

    override suspend fun currentConnectionInfo(): ConnectionInfo? {
        return connectionInfoFlow.value
    }

    override suspend fun currentConnectionType(): String {
        // With no stored info, for example after onLost, this returns "offline".
        return currentConnectionInfo()?.type?.value ?: "offline"
    }

    private fun determineConnectionInfo(): ConnectionInfo? {
        // If legacyConnectionInfo throws, an unmetered Unknown value is stored, and
        // awaitConnection treats it as connected. A null result, meaning no connected network,
        // passes through as null.
        return runCatching { legacyConnectionInfo() }.getOrDefault(ConnectionInfo(false, ConnectionType.Unknown))
    }

    private fun legacyConnectionInfo(): ConnectionInfo? {
        val activeNetwork = connectivityManager.activeNetworkInfo ?: return null
        if (!activeNetwork.isConnected) {
            return null
        }

        val type = when (activeNetwork.type) {
            ConnectivityManager.TYPE_WIFI -> ConnectionType.WIFI
            ConnectivityManager.TYPE_ETHERNET -> ConnectionType.Ethernet
            ConnectivityManager.TYPE_MOBILE -> mapMobileConnectionType(activeNetwork.subtype)
            else -> ConnectionType.Unknown
        }

        return ConnectionInfo(
            ConnectivityManagerCompat.isActiveNetworkMetered(connectivityManager),
            type
        )
    }

    /**
     * Example: NETWORK_TYPE_LTE maps to Mobile4g, and any subtype not listed, such as
     * NETWORK_TYPE_UNKNOWN, maps to MobileUnknown.
     */
    private fun mapMobileConnectionType(type: Int) = when (type) {
        TelephonyManager.NETWORK_TYPE_UMTS,
        TelephonyManager.NETWORK_TYPE_EVDO_0,
        TelephonyManager.NETWORK_TYPE_EVDO_A,
        TelephonyManager.NETWORK_TYPE_HSPA,
        TelephonyManager.NETWORK_TYPE_HSUPA,
        TelephonyManager.NETWORK_TYPE_EVDO_B,
        TelephonyManager.NETWORK_TYPE_HSDPA,
        TelephonyManager.NETWORK_TYPE_EHRPD,
        TelephonyManager.NETWORK_TYPE_HSPAP -> ConnectionType.Mobile3g

        TelephonyManager.NETWORK_TYPE_LTE -> ConnectionType.Mobile4g

        @Suppress("DEPRECATION") TelephonyManager.NETWORK_TYPE_CDMA,
        TelephonyManager.NETWORK_TYPE_EDGE,
        TelephonyManager.NETWORK_TYPE_GPRS,
        TelephonyManager.NETWORK_TYPE_1xRTT,
        TelephonyManager.NETWORK_TYPE_IDEN -> ConnectionType.Mobile2g

        TelephonyManager.NETWORK_TYPE_NR -> ConnectionType.Mobile5g
        else -> ConnectionType.MobileUnknown
    }

    private fun refreshConnectionInfo() {
        connectionInfoFlow.value = determineConnectionInfo()
    }

    private fun registerNetworkCallback() {
        // A registration failure is swallowed. The flow then changes only when the constructor or
        // awaitConnection calls refreshConnectionInfo.
        runCatching {
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        }
    }

    private inner class NetworkStateCallback : ConnectivityManager.NetworkCallback() {
        override fun onLost(network: Network) {
            // Clearing makes awaitConnection suspend until a later onCapabilitiesChanged or
            // refresh stores a non-null value again.
            connectionInfoFlow.value = null
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            refreshConnectionInfo()
        }
    }
}
