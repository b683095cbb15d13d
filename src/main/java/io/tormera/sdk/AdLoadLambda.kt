package io.tormera.sdk

class AdLoadLambda(
    private val repository: SyncScheduler,
    private val config: NetworkType
) {
    suspend operator fun invoke() {
        repository.synchronize(config)
    }
}
