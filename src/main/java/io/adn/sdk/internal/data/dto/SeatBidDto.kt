package io.adn.sdk.internal.data.dto

import kotlinx.serialization.Serializable

/** A seat's bids in an ad response. */
@Serializable
internal data class SeatBidDto(
    val bid: List<BidDto> = emptyList(),
)
