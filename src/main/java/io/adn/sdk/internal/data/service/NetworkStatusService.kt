package io.adn.sdk.internal.data.service

import io.adn.sdk.internal.domain.model.metrics.ConnectionInfo

/** The device's connection state, as NetworkStatusServiceImpl reads it from ConnectivityManager. */
internal interface NetworkStatusService {
    /** Returns once a connected network is known. */
    suspend fun awaitConnection(): ConnectionInfo

    /** Null when no network is connected. */
    suspend fun currentConnectionInfo(): ConnectionInfo?

    /** The connection type's value, or "offline". */
    suspend fun currentConnectionType(): String
}
