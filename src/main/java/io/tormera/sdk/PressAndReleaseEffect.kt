package io.tormera.sdk

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.delay

// Emits a press on [source], waits 100 ms, calls [onPressed] and then emits the matching release.
// Does nothing unless [enabled] is true.
suspend fun PressAndReleaseEffect(
    source: MutableInteractionSource,
    onPressed: () -> Unit,
    enabled: MutableState<Boolean>,
) {
    if (!enabled.value) return

    val press = PressInteraction.Press(Offset.Zero)
    source.emit(press)
    delay(100)
    onPressed()
    // The release wraps the same Press instance, which lets collectors pair the two and clear the
    // pressed state.
    source.emit(PressInteraction.Release(press))
}
