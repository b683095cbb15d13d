package io.tormera.sdk

interface AdFetcher {
    fun getAd(url: String): LocalImage

    suspend fun fetchAd(url: String): LocalImage
}
