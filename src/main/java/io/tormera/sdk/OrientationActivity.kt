/*
 * Carries the launching activity's orientation through an intent extra: the caller stamps the
 * intent with putOrientationExtra, and each subclass locks itself to that value in onCreate.
 */
package io.tormera.sdk

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.ComponentActivity

abstract class OrientationActivity : ComponentActivity() {

    companion object {
        private const val PAYLOAD_ADS_ORIENTATION_TAG = "pAOK"

        /** Passes the sensor variant of the caller's current orientation to the launched activity. */
        fun Intent.putOrientationExtra(activity: Activity) {
            val orientation =
                if (
                    activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                ) {
                    // Sensor variants still allow a 180-degree flip within the chosen orientation.
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                }
            putExtra(
                PAYLOAD_ADS_ORIENTATION_TAG,
                orientation,
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the extra, the activity falls back to fixed portrait rather than to a sensor
        // variant.
        requestedOrientation =
            this.intent.getIntExtra(
                PAYLOAD_ADS_ORIENTATION_TAG,
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
            )
    }
}
