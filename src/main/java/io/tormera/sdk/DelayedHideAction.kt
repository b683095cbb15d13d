/*
 * Starts a hide transition by setting the target state to false, then calls onHidden 250 ms later.
 */
package io.tormera.sdk

import androidx.compose.animation.core.MutableTransitionState
import kotlinx.coroutines.delay

class DelayedHideAction(
    private val state: MutableTransitionState<Boolean>,
    private val onHidden: () -> Unit,
) {
    suspend fun hideAfterDelay() {
        state.targetState = false
        // The delay suspends and can be cancelled, so if the coroutine is cancelled here onHidden
        // never runs.
        delay(250L)
        onHidden()
    }
}
