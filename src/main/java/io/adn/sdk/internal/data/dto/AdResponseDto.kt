/*
 * Deserializes the top-level JSON response with kotlinx.serialization, mapping its required
 * "seatbid" array to seatBid.
 */
package io.adn.sdk.internal.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class AdResponseDto(
    @SerialName("seatbid")
    val seatBid: List<SeatBidDto>
)
