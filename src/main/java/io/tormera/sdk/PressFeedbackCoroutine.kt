/*
 * Simulates a tap: emits a press at the origin, waits 100 ms, invokes the click callback, then
 * releases.
 */
package io.tormera.sdk

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.delay

class PressFeedbackCoroutine(private val interactionSource: MutableInteractionSource, private val onClick: () -> Unit) {
    suspend fun run() {
        val interaction = PressInteraction.Press(pressPosition = Offset.Zero)
        interactionSource.emit(interaction)
        delay(100L)
        onClick()
        // The Release wraps the same Press instance, so collectors end that press.
        interactionSource.emit(PressInteraction.Release(interaction))
    }
}
