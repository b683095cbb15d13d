/*
 * Suspending contract to load, save and delete cached assets keyed by a cache prefix.
 */
package io.tormera.sdk

import java.io.IOException
import java.io.InputStream

interface AssetRepository {
    suspend fun loadAsset(fileName: String, cachePrefix: String): AssetInfo?

    @Throws(IOException::class)
    suspend fun saveAsset(fileName: String, inputStream: InputStream, cachePrefix: String): AssetInfo

    suspend fun deleteAsset(cachePrefix: String)

    /**
     * The default body passes this repository and the prefixes to SuspendListUtils.forEachSuspend.
     */
    suspend fun removeAssets(cachePrefixes: List<String>) = SuspendListUtils.forEachSuspend(this, cachePrefixes)
}
