/*
 * Suspending callable that runs the scheduler's synchronize with its stored network type.
 */
package io.tormera.sdk

class AssetSyncLambda(private val repository: AssetSyncScheduler, private val config: NetworkType) {
  suspend operator fun invoke() {
    repository.synchronize(config)
  }
}
