/*
 * Suspending contract that takes a list of ads and returns a list.
 */
package io.tormera.sdk

interface AdvertisingFetcher {
    suspend fun fetchAdvertising(ads: List<Advertising>): List<Advertising>
}
