package io.tormera.sdk

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import io.tormera.server.AdServerStandIn
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "android-id-1")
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

    @Test
    fun aFailedDownloadLeavesTheAdWithoutItsVideo() {
        server.setManifest(server.manifest().replace("/assets/ad-2.mp4", "/assets/gone.mp4"))
        assertTrue(initialize().initialized)
        val ads = runBlocking { repository().getAdvertising().getUnclaimedRewards() }.associateBy { it.id }
        assertTrue(ads.getValue("ad-1").asset is Advertising.AssetState.Fetched)
        assertFalse(ads.getValue("ad-2").asset is Advertising.AssetState.Fetched)
    }

    @Test
    fun aManifestWithoutAdsInitialises() {
        server.setManifest(server.manifest().replace(Regex("\"ads\": \\[.*]", RegexOption.DOT_MATCHES_ALL), "\"ads\": []"))
        assertTrue(initialize().initialized)
        assertTrue(runBlocking { repository().getAdvertising().getUnclaimedRewards() }.isEmpty())
    }

    private fun repository() = Services.getDatabaseServices(app)

    private fun storedAnalytics() = runBlocking { repository().adController.getSessions() }

    private fun storedTracking() = runBlocking { repository().rewardManager.getAllRewards() }

    /** The connection drops and comes back, as Android reports it to the SDK's network callback. */
    private fun reconnect() {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val callback = shadowOf(cm).networkCallbacks.single()
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        callback.onLost(cm.activeNetwork!!)
        Thread.sleep(200)
        callback.onCapabilitiesChanged(cm.activeNetwork!!, wifi)
    }

    private fun trackImpression() {
        val ad = runBlocking { repository().getAdvertising().getUnclaimedRewards() }.first { it.id == "ad-1" }
        repository().rewardManager.claimRewardFor(TrackingEvent.IMPRESSION, AdType.REWARDED, ad, "object-1", null)
        waitFor("the stored tracking event") { storedTracking().isNotEmpty() || server.received("/track/").isNotEmpty() }
    }

    @Test
    fun reconnectingRefreshesTheManifestAndUploadsTheStoredEvents() {
        initialize()
        trackImpression()
        reconnect()
        waitFor("a second manifest") { server.received(AdServerStandIn.MANIFEST_PATH).size == 2 }
        waitFor("the tracking request") { server.received("/track/impression").isNotEmpty() }
        assertTrue(server.received("/track/impression").single().query.contains("click=object-1"))
        waitFor("the network analytics event") {
            server.received(AdServerStandIn.ANALYTICS_PATH).any { it.body.contains("network_state_changed") }
        }
        val sent = server.received(AdServerStandIn.ANALYTICS_PATH)
        assertTrue(sent.all { it.apiKey == "key-1" })
        assertTrue(sent.any { it.body.contains("\"event_type\":\"initialize_success\"") })
        waitFor("the sent events deleted") {
            storedAnalytics().none { it.name == "initialize_success" } && storedTracking().isEmpty()
        }
    }

    @Test
    fun aServerErrorOnUploadKeepsTheEvents() {
        initialize()
        server.failWith(500)
        trackImpression()
        TormeraAnalytics.sendEvent("level_complete")
        reconnect()
        waitFor("the failed uploads") {
            server.received(AdServerStandIn.ANALYTICS_PATH).any { it.body.contains("level_complete") } &&
                server.received("/track/impression").isNotEmpty()
        }
        Thread.sleep(300)
        assertTrue(storedAnalytics().any { it.name == "level_complete" })
        assertEquals(listOf("object-1"), storedTracking().map { org.json.JSONObject(it.payload).getString("event_object_id") })
    }

    @Test
    fun externalAnalyticsEventsAreSentOnlyWhenTheManifestListsThem() {
        initialize()
        TormeraAnalytics.sendEvent("level_complete", hashMapOf("level" to "3"))
        TormeraAnalytics.sendEvent("not_listed")
        reconnect()
        waitFor("the external event") {
            server.received(AdServerStandIn.ANALYTICS_PATH).any { it.body.contains("level_complete") }
        }
        val sent = server.received(AdServerStandIn.ANALYTICS_PATH).joinToString { it.body }
        assertTrue(sent.contains("\"level\":\"3\""))
        assertFalse(sent.contains("not_listed"))

        setUp()
        server.setManifest(server.manifest().replace("\"is_external_analytics_enabled\": true", "\"is_external_analytics_enabled\": false"))
        initialize()
        TormeraAnalytics.sendEvent("mediation_load_attempt")
        Thread.sleep(300)
        assertTrue(storedAnalytics().none { it.name == "mediation_load_attempt" })
    }
}
