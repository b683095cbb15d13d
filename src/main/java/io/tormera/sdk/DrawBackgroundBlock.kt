/*
 * Draws a filled circle centred in the draw area. When pulsing, it adds a second circle whose size
 * and opacity come from the two animated states.
 */
package io.tormera.sdk

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

private class DrawBackgroundBlock(
    val color: Color,
    val pulsing: Boolean,
    val pulseRadius: State<Float>,
    val pulseAlpha: State<Float>
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        // Uses half the larger side, so a 100 by 60 area gets radius 50 and the circle spills past
        // the shorter sides.
        val radius = drawScope.size.maxDimension.div(2f)
        drawScope.drawCircle(color, radius)
        if (pulsing) {
            // pulseRadius scales the base radius; for example, 1.3 gives 65 for a base of 50, and
            // pulseAlpha replaces the colour's alpha.
            val calculatedRadius = pulseRadius.value * radius
            drawScope.drawCircle(color.copy(alpha = pulseAlpha.value), calculatedRadius)
        }
    }
}
