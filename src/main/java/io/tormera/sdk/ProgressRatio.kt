/*
 * Computes progress divided by duration from the view model, capped at 1.
 */
package io.tormera.sdk

class ProgressRatio(private val state: AdViewModel) : Function0<Float> {
    override fun invoke(): Float = (state.progress.value.toFloat() / state.duration.value.toFloat()).coerceAtMost(1f)
}
