/*
 * A connected network's type and whether it is metered.
 */
package io.adn.sdk.internal.domain.model.metrics

data class ConnectionInfo(
    val isMetered: Boolean,
    val type: ConnectionType,
)
