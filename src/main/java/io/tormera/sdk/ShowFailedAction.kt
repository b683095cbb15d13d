/*
 * Suspend function object that, when run, reports the stored ShowError to the listener's
 * onShowFailed and ignores the scope.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineScope

class ShowFailedAction(
    private val listener: ShowListener,
    private val error: ShowError,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listener.onShowFailed(error)
    }
}
