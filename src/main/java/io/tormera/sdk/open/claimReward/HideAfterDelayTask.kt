/*
 * Clears a visibility flag after a three-second suspension; cancelling first leaves the flag set.
 */
package io.tormera.sdk.open.claimReward

class HideAfterDelayTask(private val visibleState: androidx.compose.runtime.MutableState<Boolean>) {
    suspend fun hide() {
        kotlinx.coroutines.delay(3000L)
        visibleState.value = false
    }
}
