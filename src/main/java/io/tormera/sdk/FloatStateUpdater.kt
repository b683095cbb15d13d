package io.tormera.sdk

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableState

class FloatStateUpdater(val state: MutableState<Float>) : (Animatable<Float, *>) -> Unit {
    override fun invoke(p1: Animatable<Float, *>) {
        state.value = p1.value
    }
}
