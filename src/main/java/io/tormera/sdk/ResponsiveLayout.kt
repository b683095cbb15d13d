/*
 * Compose helpers for orientation, tablet detection, text sizes that ignore the font scale, and
 * modifier wrappers that take a Rect. responsiveTextSize picks a base size from isTablet and
 * passes it through scaledSp.
 */
package io.tormera.sdk

import androidx.compose.runtime.currentComposer
import android.content.res.Configuration
import android.graphics.Rect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

@Composable
fun isLandscape() = LocalConfiguration.current.orientation ==
        Configuration.ORIENTATION_LANDSCAPE

@Composable
fun isTablet(): Boolean {
    val context = LocalContext.current
    return remember {
        with(context.resources.displayMetrics) {
            // Uses the shorter side so that orientation does not matter, and remember without keys
            // keeps the first result. For example, 1080x2400 px at density 2.75 is about 393 dp,
            // so it is not a tablet.
            val screenWidth = if (widthPixels > heightPixels) heightPixels else widthPixels
            val screenWidthDp = screenWidth / density
            screenWidthDp > 600
        }
    }
}

@Composable
fun responsiveTextSize() = scaledSp(if (isTablet()) (0.3).sp else (0.4).sp)

/**
 * composed builds the modifier separately for each element it modifies.
 */
@Composable
fun Modifier.clickable(onClick: () -> Unit) = composed { with(ClickableModifierFactory(onClick)) { this@composed.invoke() } }

@Composable
fun Modifier.padding(rect: Rect) = composed { PaddingModifier(rect)(this, currentComposer, 0) }

@Composable
fun Modifier.fullscreenPadding(
    defaultPadding: Rect,
    fullscreenUIManager: FullscreenUiManager,
    onPadding: (Rect) -> Unit
) = composed { with(OnPositionedModifier(onPadding, fullscreenUIManager, defaultPadding)) { this@composed.positionTracked() } }

// Undoes the system font scale so the text keeps its size
@Composable
fun scaledSp(size: TextUnit): TextUnit {
    val density = LocalDensity.current

    val scale = density.fontScale

    // Example: 0.4 sp at font scale 1.25 returns 0.32 sp, which the system scales back to 0.4 sp.
    return (size.value / scale).sp
}
