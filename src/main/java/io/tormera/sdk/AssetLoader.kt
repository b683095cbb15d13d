/*
 * Turns an ad asset into a local file path. It first asks the repository for a copy stored under
 * the asset's URL and id. Only when there is none does it open a download stream and hand it to
 * the repository to save. Either way it returns an AdLoadResult that carries the asset id, the URL
 * and either the saved path or the error.
 */
package io.tormera.sdk

import java.io.InputStream

class AssetLoader(
    private val httpClient: ContentDownloader,
    private val cache: AssetRepository,
    private val logger: Logger,
) : ResponseFetcher {
    override suspend fun fetchResponse(asset: AdAsset): AdLoadResult {
        logger.d { "loadAsset - asset = ${asset.id}" }

        val assetId = asset.id
        val url = asset.url

        // from cache
        val localAsset = cache.loadAsset(url, assetId)
        if (localAsset != null) {
            logger.d { "loadAsset - return local asset, id = ${asset.id}" }
            return AdLoadResult(assetId, url, Result.success(localAsset.assetPath))
        }

        // download
        logger.d { "loadAsset - no local asset" }
        // An exception from building the request, opening the stream or saving the file comes back
        // as a failed result rather than being thrown to the caller.
        return try {
            logger.d { "download - url = $url" }
            val request = RequestConfig(url).toRequest()
            val stream: InputStream = httpClient.openStream(request)
            val assetPath = cacheDownloaded(asset, stream)
            logger.d { "loadAsset - success - ${asset.id}" }
            AdLoadResult(assetId, url, Result.success(assetPath))
        } catch (e: Exception) {
            logger.d { "loadAsset - fail - ${asset.id}" }
            AdLoadResult(assetId, url, Result.failure(e))
        }
    }

    private suspend fun cacheDownloaded(asset: AdAsset, stream: InputStream): String {
        logger.d { "cacheDownloaded - asset = ${asset.id}" }
        val downloaded = cache.saveAsset(asset.url, stream, asset.id)
        return downloaded.assetPath
    }
}
