/*
 * Holds one bid parsed by Gson from the keys bid_cpi, bid_cpm and platform; an absent key leaves
 * its field null.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

data class AuctionDTO(
    @SerializedName("bid_cpi")
    val bidCpi: Double?,

    @SerializedName("bid_cpm")
    val bidCpm: Int?,

    @SerializedName("platform")
    val platform: String?
) {
    override fun toString(): String {
        return "AuctionDTO(bidCpi=$bidCpi, bidCpm=$bidCpm, platform=$platform)"
    }
}
