/*
 * Callable that copies an Animatable's current value into a Compose MutableState each time it
 * runs.
 */
package io.tormera.sdk

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableState

class FloatStateUpdater(val state: MutableState<Float>) : (Animatable<Float, *>) -> Unit {
    override fun invoke(animatable: Animatable<Float, *>) {
        state.value = animatable.value
    }
}
