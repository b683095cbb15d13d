/*
 * Returns a local image for a URL, using the cache first and downloading only on a cache miss.
 * fetchImage first calls getCachedImage. If that fails, it opens a stream, stores it through the
 * cache and returns the saved bitmap.
 */
package io.tormera.sdk

class ImageLoader(
    private val httpClient: ContentDownloader,
    private val cache: IconCache,
    private val logger: Logger
) : ImageFetcher {
    override suspend fun fetchImage(url: String): LocalImage {
        logger.v("load - url = ${url}")

        val image = getCachedImage(url)
        if (image.result.isSuccess) {
            return image
        }

        try {
            logger.i("download - url = ${url}")

            val imageRequest = RequestConfig(url = url).toRequest()
            val inputStream = httpClient.openStream(imageRequest)
            val bitmap = cache.save(inputStream, url)
            return LocalImage(url, Result.success(bitmap))

        } catch (e: Exception) {
            return LocalImage(url, Result.failure(e))
        }
    }

    override fun getCachedImage(url: String): LocalImage {
        logger.v("instantLoad - url = ${url}")

        try {
            val bitmap = cache.loadBitmap(url)
            return LocalImage(url, Result.success(bitmap))
        } catch (error: Exception) {
            logger.e("Image not found")
            return LocalImage(url, Result.failure(error))
        }
    }
}
