/*
 * Window helpers for the ad screen: keeping the screen awake, going edge to edge with hidden
 * system bars, and setting the requested orientation.
 */
package io.adn.sdk.internal.ui.utils

import android.app.Activity
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Adds or clears FLAG_KEEP_SCREEN_ON, so a later false undoes an earlier true.
 */
internal fun Activity.setKeepScreenOn(keepScreenOn: Boolean) {
    if (keepScreenOn) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    } else {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}

/** Hides the status and navigation bars; a swipe shows them for a while. */
internal fun Activity.hideSystemUI() {
    // Letting content draw behind the system bars keeps the layout from leaving gaps where the
    // hidden bars were.
    WindowCompat.setDecorFitsSystemWindows(window, false)
    WindowInsetsControllerCompat(window, window.decorView).run {
        hide(WindowInsetsCompat.Type.systemBars())
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}

/** [orientation] is an ActivityInfo.SCREEN_ORIENTATION_ value. */
internal fun Activity.setOrientation(orientation: Int) {
    requestedOrientation = orientation
}
