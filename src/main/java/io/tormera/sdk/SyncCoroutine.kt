/*
 * Runs syncManager.synchronize for its fixed network type as a suspend function, ignoring the
 * given scope.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineScope

class SyncCoroutine(
    private val syncManager: SyncManager,
    private val networkType: NetworkType
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        syncManager.synchronize(networkType)
    }
}
