package io.tormera.sdk

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import io.tormera.server.AdServerStandIn
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class TormeraTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val server = AdServerStandIn()

    /** Records what the host app's listener hears. */
    private class Heard : InitializationListener {
        var initialized = false
        var error: InitError? = null
        override fun onInitialized() { initialized = true }
        override fun onInitializationError(error: InitError) { this.error = error }
    }

    @Before
    fun setUp() {
        // Each test starts the SDK afresh in its new application.
        Services::class.java.declaredFields.filter { !it.type.isPrimitive && it.name != "Factory" }.forEach {
            it.isAccessible = true
            it.set(null, null)
        }
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
        Tormera.manifestUrl = server.baseUrl() + AdServerStandIn.MANIFEST_PATH
        Tormera.analyticsUrl = server.baseUrl() + AdServerStandIn.ANALYTICS_PATH
    }

    @After
    fun tearDown() {
        Tormera.synchronizers?.onPrepared()
        server.stop()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    private fun initialize(): Heard = Heard().also { heard ->
        Tormera.initialize(app, "key-1", heard)
        waitFor("initialisation") { heard.initialized || heard.error != null }
    }

    @Test
    fun initializeFetchesTheManifestAndCachesItsAds() {
        val heard = initialize()
        assertTrue(heard.initialized)

        val request = server.received(AdServerStandIn.MANIFEST_PATH).single()
        assertEquals("key-1", request.apiKey)
        assertTrue(request.query, request.query.contains("impressions_count=0") && request.query.contains("device_model="))

        val ads = runBlocking { Services.getDatabaseServices(app).getAdvertising().getUnclaimedRewards() }
        assertEquals(listOf("ad-1", "ad-2"), ads.map { it.id }.sorted())
        ads.forEach { ad ->
            val asset = ad.asset as Advertising.AssetState.Fetched
            assertTrue(File(app.filesDir, "tormera/" + asset.assetPath).length() > 0)
        }
        waitFor("icons") { File(app.filesDir, "tormera").listFiles()!!.count { it.name.endsWith("-icon.png") } == 2 }
    }

    @Test
    fun aServerErrorOrABadManifestReachesTheListenerAsInitError() {
        for (answer in listOf<() -> Unit>({ server.failWith(500) }, { server.setManifest("not json") }, { server.setManifest("{}") })) {
            setUp()
            server.failWith(0)
            answer()
            val heard = initialize()
            assertEquals(InitError.Type.INTERNAL_ERROR, heard.error?.type)
        }
    }
}
