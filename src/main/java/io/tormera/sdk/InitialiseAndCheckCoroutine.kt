/*
 * Fetches the manifest for asynchronous initialisation and stores it under the given key. Any
 * exception is logged and swallowed, and onComplete runs whether the fetch succeeds or fails.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineScope

class InitialiseAndCheckCoroutine @JvmOverloads constructor(
    private val manager: ManifestFetcher,
    private val manifestKey: ManifestDTO,
    private val onComplete: () -> Unit
) {

    suspend fun invokeSuspend(coroutineScope: CoroutineScope) {
        try {
            manager.logger.debug("initialiseAndCheckPackage")
            val fetchedManifest =
                manager.fetchManifest(FetchTrigger.ASYNCHRONOUS_INITIALISATION)

            manager.storeManifest(manifestKey, fetchedManifest)
        } catch (e: Exception) {
            manager.logger.debug("Error fetching manifest")
        } finally {
            manager.logger.debug("initialiseAndCheckPackage use long code finally")
            // Runs from finally, so the caller is notified even when fetching or storing throws.
            onComplete()
        }
    }
}
