/*
 * Shows a label inside a ConstraintLayout: bold text that gives way to a centred progress spinner
 * while loading, plus an optional count badge pinned to the text's top-end corner with an animated
 * circle drawn behind it. The class holds the composable lambda and exposes it as a plain
 * (Composer, Int) function, so invoke hands the caller's composer and change flags straight to it.
 * Only the two State values are read live; every other input is fixed at construction.
 */
package io.tormera.sdk

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayoutScope

class LoadingOverlayContent(
    val scope: ConstraintLayoutScope,
    unused: Int,
    val onLayoutChanged: () -> Unit,
    val showCount: Boolean,
    val count: Int?,
    val accent: Boolean,
    val progressState: State<Float>,
    val visibilityState: State<Float>,
    val large: Boolean,
    val loading: Boolean,
    val padding: Dp,
    val textSize: TextUnit,
    val text: String,
    val textColor: Color,
    val changedFlags: Int
) : (Composer, Int) -> Unit {

    private val content: @Composable () -> Unit = {
        scope.reset()
        with(scope) {
            val (textRef, badgeRef) = createRefs()
            // The text box centres on the badge horizontally, while the badge pins its top-end
            // corner to the text.
            Box(Modifier.constrainAs(textRef) { centerHorizontallyTo(badgeRef) }) {
                Text(
                    text = text,
                    modifier = Modifier
                        .alpha(if (loading) 0f else 1f)
                        .padding(horizontal = 0.dp, vertical = padding),
                    color = textColor,
                    fontSize = scaledSp(textSize),
                    fontWeight = FontWeight.Bold,
                    letterSpacing = responsiveTextSize()
                )
                if (loading) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(scaledSp(textSize).value.dp * 1.2f + padding),
                        color = MaterialTheme.colors.background,
                        strokeWidth = if (large) 3.dp else 2.dp
                    )
                }
            }
            if (showCount) {
                val background = MaterialTheme.colors.background
                // Splitting on an empty string adds an empty entry at each end, so this is the
                // character count plus two. For example, a count of 12 gives 4, which becomes 4.dp
                // of badge padding.
                val size = count.toString().split("").size
                val rawCount = count.toString()
                val primary = MaterialTheme.colors.primary
                val badgeModifier = Modifier
                    .constrainAs(badgeRef) {
                        top.linkTo(textRef.top)
                        end.linkTo(textRef.end)
                    }
                    .drawBehind {
                        drawCircle(
                            color = if (accent) background else background.copy(alpha = visibilityState.value),
                            radius = this.size.minDimension / 2f * progressState.value
                        )
                    }
                    .padding(size.dp)
                val letterSpacing = scaledSp(0.sp)
                Text(
                    text = rawCount,
                    modifier = badgeModifier,
                    color = primary,
                    fontSize = scaledSp((if (large) 16 else 12).sp),
                    letterSpacing = letterSpacing
                )
            }
        }
    }

    override fun invoke(composer: Composer, changed: Int) {
        // A composable lambda is compiled to a function of the caller's composer and change flags.
        @Suppress("UNCHECKED_CAST")
        (content as (Composer, Int) -> Unit)(composer, changed)
    }
}
