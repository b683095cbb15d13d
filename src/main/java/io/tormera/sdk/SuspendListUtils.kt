package io.tormera.sdk

internal object SuspendListUtils {
    suspend fun forEachSuspend(repository: AssetRepository, assets: List<String>) {
        for (asset in assets) {
            repository.deleteAsset(asset)
        }
    }
}
