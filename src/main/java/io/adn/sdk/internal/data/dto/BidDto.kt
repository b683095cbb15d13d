/*
 * Holds one bid, reading the required "adm" JSON field into the bidPayload string.
 */
package io.adn.sdk.internal.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class BidDto(
    @SerialName("adm")
    val bidPayload: String
)
