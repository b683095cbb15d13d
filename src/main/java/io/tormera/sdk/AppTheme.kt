/*
 * Wraps Compose content in a MaterialTheme that uses the file-level palette and appTypography, and
 * configures the hosting window's system bars. The window is taken from a dialog host when the
 * view's parent provides one, otherwise from the first Activity found by unwrapping the view's
 * context. The bar setup runs in a SideEffect that sets the status bar colour and appearance and
 * hides the system bars. It runs only when a window is found, the view is not in edit mode and
 * showStatusBar is true.
 */
package io.tormera.sdk

import android.app.Activity
import android.content.ContextWrapper
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

// The dark palette is built but only the light palette is kept.
private val colors = run {
    darkColors(
        primary = ColorPalette.amberColor,
        secondary = ColorPalette.mediumGrayColor,
        secondaryVariant = ColorPalette.surfaceColor,
        background = ColorPalette.lightGrayColor,
        surface = ColorPalette.lightGrayColor,
        onPrimary = Color.Black,
        onSecondary = Color.Black,
        onBackground = ColorPalette.backgroundColor,
        onSurface = ColorPalette.backgroundColor,
    )
    lightColors(
        primary = ColorPalette.amberColor,
        secondary = ColorPalette.surfaceColor,
        secondaryVariant = ColorPalette.mediumGrayColor,
        background = Color.Black,
        surface = ColorPalette.backgroundColor,
        onPrimary = Color.Black,
        onSecondary = ColorPalette.lightGrayColor,
        onBackground = ColorPalette.lightGrayColor,
        onSurface = ColorPalette.lightGrayColor,
    )
}

@Composable
fun AppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    showStatusBar: Boolean = true,
    content: @Composable () -> Unit,
) {
    var dialog = (LocalView.current.parent as? DialogWindowProvider)?.window
    if (dialog == null) {
        var context = LocalView.current.context
        // Unwraps ContextWrapper layers until an Activity appears; if the chain ends first, the
        // window stays null and the bar setup is skipped.
        while (context is ContextWrapper) {
            if (context is Activity) {
                dialog = context.window
                break
            }
            context = context.baseContext
        }
    }

    // Both branches pick the same palette, so darkTheme only affects the status bar appearance
    // flag below.
    val dialogColors = if (darkTheme) {
        colors
    } else {
        colors
    }

    val view = LocalView.current
    if (!view.isInEditMode && showStatusBar && dialog != null) {
        // SideEffect runs after every successful composition, so these window settings are applied
        // again each time.
        SideEffect {
            val window = dialog
            window.statusBarColor = dialogColors.background.toArgb()
            WindowCompat.getInsetsController(window, view)?.apply {
                isAppearanceLightStatusBars = darkTheme
            }
            window.decorView.let { view ->

                WindowInsetsControllerCompat(window, view).run {
                    // Bars hidden this way reappear for a while when the user swipes from a screen
                    // edge.
                    hide(WindowInsetsCompat.Type.systemBars())
                    systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            }
        }
    }

    MaterialTheme(
        colors = dialogColors,
        typography = appTypography,
        content = content,
    )
}
