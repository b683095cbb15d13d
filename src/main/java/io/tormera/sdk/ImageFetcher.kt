/*
 * Gives the local image for a URL, either from the cache or through a suspending fetch.
 */
package io.tormera.sdk

interface ImageFetcher {
    fun getCachedImage(url: String): LocalImage

    suspend fun fetchImage(url: String): LocalImage
}
