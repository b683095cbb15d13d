/*
 * Copies the visibility flag into the transition state's target, so the animation heads toward the
 * latest value.
 */
package io.tormera.sdk.open.claimReward

import androidx.compose.animation.core.MutableTransitionState

class TransitionStateSyncer(
    private val transitionState: MutableTransitionState<Boolean>,
    private val visibleState: androidx.compose.runtime.State<Boolean>,
) {
    fun sync() {
        transitionState.targetState = visibleState.value
    }
}
