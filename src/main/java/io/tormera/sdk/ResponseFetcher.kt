/*
 * Suspending fetch that turns one ad asset into a load result.
 */
package io.tormera.sdk

interface ResponseFetcher {
    suspend fun fetchResponse(asset: AdAsset): AdLoadResult
}
