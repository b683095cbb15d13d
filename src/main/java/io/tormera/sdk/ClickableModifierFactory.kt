/*
 * Wraps a click callback as a Modifier extension that adds click handling with no visual press
 * feedback.
 */
package io.tormera.sdk

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

class ClickableModifierFactory (
    private val onClick: () -> Unit
) {
    @Composable
    operator fun Modifier.invoke() =
        clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { onClick() }
}
