/*
 * Sets up an activity to draw into the display cutout area and records the cutout bounding
 * rectangles it receives through window insets. applyCutoutMode turns on edge-to-edge layout and
 * installs the insets listener, and onApplyCutoutInsets stores the rectangles in boundingRects.
 * The Int extensions help with pixel and dp arithmetic.
 */
package io.tormera.sdk

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

class FullscreenUiManager {
    companion object {
        // Walks the context wrappers up to the hosting activity
        fun Context.findWindow(): Window? {
            var ctx = this
            // The loop ends at the first Activity, whose window is returned, or at the first
            // context that is not a wrapper, which gives null.
            while (true) {
                when (ctx) {
                    is Activity -> return ctx.window
                    is ContextWrapper -> ctx = ctx.baseContext
                    else -> return null
                }
            }
        }
    }

    var boundingRects: List<Rect> = emptyList()

    fun applyCutoutMode(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return

        // A missing extra yields -1, so without it the method returns here.
        val defMode = activity.intent.getIntExtra("pAOKCM", -1)
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && defMode in listOf(3, 1))) return

        // Lets the content draw behind the system bars, so insets reach the listener.
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        ViewCompat.setOnApplyWindowInsetsListener(activity.window.decorView, ::onApplyCutoutInsets)
        activity.findWindow()?.attributes?.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
    }

    private fun onApplyCutoutInsets(
        view: View,
        windowInsets: WindowInsetsCompat,
    ): WindowInsetsCompat {
        // With no cutout, boundingRects keeps its previous value rather than being cleared.
        val displayCutout = windowInsets.displayCutout?.boundingRects
        displayCutout?.let {
            boundingRects = it
        }
        // CONSUMED stops these insets from being passed on to child views.
        return WindowInsetsCompat.CONSUMED
    }

    /**
     * Both bounds are exclusive: 5.isBetween(5, 10) is false and 6.isBetween(5, 10) is true.
     */
    fun Int.isBetween(lower: Int, upper: Int) = this > lower && this < upper

    /**
     * Truncates toward zero: at density 2.75, 100 px gives 36.36, which becomes 36 dp.
     */
    fun Int.pxToDp() =
        (this / Resources.getSystem().displayMetrics.density).toInt()

    /**
     * At density 2.75, 10 dp gives 27.5, which truncates to 27 px.
     */
    fun Int.dpToPx() =
        (this * Resources.getSystem().displayMetrics.density).toInt()
}
