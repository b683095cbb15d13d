/*
 * Draws a spinner's progress arc clockwise from the top, at -90 degrees, with a sweep of 360
 * degrees times the animated progress. The progress value is read each time the arc is drawn.
 * Instances serve as a DrawScope lambda.
 */
package io.tormera.sdk

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

class SpinnerArcDrawer(
    private val color: Color,
    private val progress: Animatable<Float, AnimationVector1D>,
    private val strokeWidth: Float,
    private val diameter: Float
) : (
    DrawScope
) -> Unit {
    
    override fun invoke(drawScope: DrawScope) = drawScope.drawSpinnerArc()
    
    
    private fun DrawScope.drawSpinnerArc() = drawArc(
            color = color,
            startAngle = -90F,
            sweepAngle = 360F * progress.value,
            useCenter = false,
            topLeft = Offset(
                x = center.x + strokeWidth - diameter / 2,
                y = center.y + strokeWidth - diameter / 2
            ),
            size = Size(
                width = diameter - 2 * strokeWidth,
                height = diameter - 2 * strokeWidth
            ),
            style = Stroke(
                width = strokeWidth
            )
        )
}
