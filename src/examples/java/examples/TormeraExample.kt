package examples

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import io.tormera.sdk.InitError
import io.tormera.sdk.InitializationListener
import io.tormera.sdk.Tormera
import io.tormera.sdk.TormeraAnalytics
import io.tormera.server.AdServerStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** A host app of the video ad SDK: initialises it against the stand-in ad server and sends an analytics event. */
@RunWith(RobolectricTestRunner::class)
class TormeraExample {
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun run() {
        val server = AdServerStandIn()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The device: Wi-Fi, and an Android id.
        Settings.Secure.putString(host.contentResolver, Settings.Secure.ANDROID_ID, "example-android-id")
        val cm = host.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)

        Tormera.manifestUrl = server.baseUrl() + AdServerStandIn.MANIFEST_PATH
        Tormera.analyticsUrl = server.baseUrl() + AdServerStandIn.ANALYTICS_PATH
        var ended = false
        Tormera.initialize(host, "example-key", object : InitializationListener {
            override fun onInitialized() {
                println("[tormera] initialised")
                ended = true
            }

            override fun onInitializationError(error: InitError) {
                println("[tormera] initialisation failed: ${error.type}")
                ended = true
            }
        })
        waitUntil { ended }

        TormeraAnalytics.sendEvent("level_complete", hashMapOf("level" to "3"))
        // The connection drops and comes back: the SDK syncs.
        val callback = shadowOf(cm).networkCallbacks.single()
        callback.onLost(cm.activeNetwork!!)
        Thread.sleep(200)
        callback.onCapabilitiesChanged(cm.activeNetwork!!, wifi)
        waitUntil { server.received(AdServerStandIn.ANALYTICS_PATH).any { it.body.contains("level_complete") } }

        for (request in server.received()) {
            val events = Regex("\"event_type\":\"([a-z_]+)\"").findAll(request.body).map { it.groupValues[1] }.toList()
            println("[tormera] server received ${request.method} ${request.path} apiKey=${request.apiKey}" +
                if (events.isEmpty()) "" else " events=$events")
        }
        server.stop()
    }
}
