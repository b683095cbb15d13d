/*
 * Deletes listed assets one at a time, in order; an exception skips the rest.
 */
package io.tormera.sdk

object SuspendListUtils {
    suspend fun forEachSuspend(repository: AssetRepository, assets: List<String>) {
        for (asset in assets) {
            repository.deleteAsset(asset)
        }
    }
}
