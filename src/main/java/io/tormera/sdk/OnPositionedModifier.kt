/*
 * Supplies a composable Modifier extension that registers a CutoutAvoidingPlacer, built from the
 * callback, owner, current Context and bounds, as its global-positioning listener.
 */
package io.tormera.sdk

import android.graphics.Rect
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext

class OnPositionedModifier(
    private val onPositioned: (Rect) -> Unit,
    private val owner: FullscreenUiManager,
    private val bounds: Rect,
) {
    /**
     * Reading LocalContext.current needs a composition, so the extension must be called from
     * composable code.
     */
    @Composable
    fun Modifier.positionTracked(): Modifier {
        val context = LocalContext.current
        return onGloballyPositioned(
            CutoutAvoidingPlacer(onPositioned, owner, context, bounds),
        )
    }
}
