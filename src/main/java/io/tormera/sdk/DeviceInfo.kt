/*
 * Gathers device attributes into a map of strings. Build constants are read once when the object
 * initialises, and orientation, a device type from resources, screen size and the default locale
 * language are added on each call. On API 30 and later, screen size comes from the current window
 * bounds minus system bar insets, and older versions use the deprecated display metrics.
 */
package io.tormera.sdk

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.core.view.WindowInsetsCompat
import java.util.Locale

object DeviceInfo {
    val manufacturer = Build.MANUFACTURER
    val model = Build.MODEL
    val osName = "android"
    val collector = Collector()

    class Collector {
        // Any orientation other than landscape, including undefined, is reported as "portrait",
        // and screen_width and screen_height come from getScreenSize.
        fun collectDeviceInfo(context: Context): Map<String, String> =
            getScreenSize(context).let { (width, height) ->
                mapOf(
                    "platform" to osName,
                    "device_make" to manufacturer,
                    "device_model" to model,
                    "os_name" to osName,
                    "os_version" to Build.VERSION.RELEASE.toString(),
                    "device_orientation" to
                        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                        ) {
                            "landscape"
                        } else {
                            "portrait"
                        },
                    "device_type" to context.resources.getString(R.string.device_type),
                    "screen_width" to width.toString(),
                    "screen_height" to height.toString(),
                    "device_language" to Locale.getDefault().language,
                )
            }

        fun getScreenSize(context: Context): Pair<Int, Int> {
            val windowManager =
                (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
            val metrics = DisplayMetrics()

            if (Build.VERSION.SDK_INT >= 30) {
                val currentMetrics = windowManager.currentWindowMetrics

                // Insets are taken ignoring visibility, so hidden bars are still subtracted:
                // bounds of 1080x2400 with a 63 px top bar and a 126 px bottom bar give 1080x2211.
                val systemBars = currentMetrics.windowInsets.getInsetsIgnoringVisibility(
                    WindowInsetsCompat.Type.systemBars(),
                )

                metrics.widthPixels =
                    currentMetrics.bounds.width() - (systemBars.left + systemBars.right)
                metrics.heightPixels =
                    currentMetrics.bounds.height() - (systemBars.top + systemBars.bottom)
            } else {
                // On this path the display itself fills in the DisplayMetrics.
                @Suppress("DEPRECATION")
                windowManager.defaultDisplay.getMetrics(metrics)
            }

            return Pair(metrics.widthPixels, metrics.heightPixels)
        }
    }
}
