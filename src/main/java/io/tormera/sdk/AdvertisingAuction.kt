/*
 * Immutable bid values and platform for one advertising auction.
 */
package io.tormera.sdk

data class AdvertisingAuction(
    val bidCpi: Double,
    val bidCpm: Int,
    val platform: String,
) {
    companion object
}
