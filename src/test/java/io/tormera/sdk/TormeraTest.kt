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
    }

    @Test
    fun externalAnalyticsEventsAreNotStoredWhenTheManifestDisablesThem() {
        server.setManifest(server.manifest().replace("\"is_external_analytics_enabled\": true", "\"is_external_analytics_enabled\": false"))
        initialize()
        TormeraAnalytics.sendEvent("mediation_load_attempt")
        Thread.sleep(300)
        assertTrue(storedAnalytics().none { it.name == "mediation_load_attempt" })
    }

    /** Records what the host app's show listener hears. */
    private class ShowHeard : ShowListener {
        val heard = mutableListOf<String>()
        var reward: TormeraReward? = null
        var error: ShowError? = null
        override fun onShowImpression(adType: AdType) { heard += "impression $adType" }
        override fun onShowPlaybackEvent(event: String) { heard += event }
        override fun onUserEarnedReward(reward: TormeraReward) { this.reward = reward; heard += "reward" }
        override fun onShowCompleted() { heard += "completed" }
        override fun onShowFailed(error: ShowError) { this.error = error; heard += "failed ${error.type}" }
    }

    private fun goOffline() {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).networkCallbacks.single().onLost(cm.activeNetwork!!)
        waitFor("offline") { !repository().let { Services.getNetworkMonitor(app).state.connected } }
    }

    /** Shows an ad of [adType] from a host activity; the ad screen opens and its player is prepared. */
    private fun openAdScreen(adType: AdType, heard: ShowHeard): org.robolectric.android.controller.ActivityController<io.tormera.sdk.open.ads.AdActivity> {
        // Frames come only as the clock moves on, so the screen's endless animations cannot hold up the main looper.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        var player: android.media.MediaPlayer? = null
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        File(app.filesDir, "tormera").walk().filter { it.name.endsWith(".mp4") }.forEach {
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(it.path),
                org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0),
            )
        }
        val host = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        Tormera.show(host, adType, heard)
        waitFor("the ad screen") { shadowOf(host).peekNextStartedActivity() != null }
        val screen = org.robolectric.Robolectric.buildActivity(
            io.tormera.sdk.open.ads.AdActivity::class.java, shadowOf(host).nextStartedActivity,
        ).setup()
        // The screen composes, and so creates its player, on its first frame.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        shadowOf(player!!).invokePreparedListener()
        return screen
    }

    /** Shows an ad of [adType] and plays it to its end on the ad screen. */
    private fun showAndPlay(adType: AdType, heard: ShowHeard): org.robolectric.android.controller.ActivityController<io.tormera.sdk.open.ads.AdActivity> {
        val screen = openAdScreen(adType, heard)
        val end = System.currentTimeMillis() + 15_000
        while (!screen.get().viewModel.isEnded.value && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(5)
        }
        // The end card comes in on the next frames.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        return screen
    }

    /** Offline after initialising, shows an ad of [adType] to its end and closes it with its close button. */
    private fun showOfflineToTheEnd(adType: AdType): ShowHeard = ShowHeard().also { heard ->
        initialize()
        goOffline()
        val screen = showAndPlay(adType, heard)
        io.tormera.sdk.open.ads.CloseActivityAction(screen.get())()
        screen.pause().stop().destroy()
        waitFor("the end of the show") { "completed" in heard.heard }
    }

    @Test
    fun aRewardedAdPlaysToItsEndAndItsOfflineRewardIsStored() {
        val heard = showOfflineToTheEnd(AdType.REWARDED)
        assertEquals(
            listOf("impression REWARDED", "start", "first_quartile", "midpoint", "third_quartile", "reward", "completed"),
            heard.heard,
        )
        assertEquals(listOf(heard.reward!!.rewardId), Tormera.getRewards().unclaimed)
        val tracked = storedTracking().map { it.eventType.toLowerName() }.toSet()
        assertTrue(tracked.toString(), tracked.containsAll(listOf("impression", "video_start", "video_1st_quartile", "video_end")))
    }

    @Test
    fun showingBeforeAnyAdIsCachedFailsWithNoAdAvailable() {
        server.setManifest(server.manifest().replace(Regex("\"ads\": \\[.*]", RegexOption.DOT_MATCHES_ALL), "\"ads\": []"))
        initialize()
        val heard = ShowHeard()
        Tormera.show(org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get(), AdType.INTERSTITIAL, heard)
        waitFor("the failure") { heard.error != null }
        assertEquals(ShowError.Type.NO_AD_AVAILABLE, heard.error!!.type)
        waitFor("the tracked failure") { storedAnalytics().any { it.name == "show_failed" } ||
            server.received(AdServerStandIn.ANALYTICS_PATH).any { it.body.contains("show_failed") } }
    }

    @Test
    fun anInterstitialPlaysWithoutReward() {
        val heard = showOfflineToTheEnd(AdType.INTERSTITIAL)
        assertEquals(listOf("impression INTERSTITIAL", "start", "first_quartile", "midpoint", "third_quartile", "completed"), heard.heard)
    }

    /** Records what the host app's claim listener hears. */
    private class ClaimHeard : ClaimRewardsListener {
        val heard = mutableListOf<String>()
        var error: ClaimRewardError? = null
        override fun onRewardScreenShown() { heard += "shown" }
        override fun onRewardScreenFailed(error: ClaimRewardError) { this.error = error }
        override fun onUserClaimedReward(reward: TormeraReward) { heard += "claimed ${reward.rewardId}" }
        override fun onRewardScreenClosed() { heard += "closed" }
    }

    @Test
    fun onWifiTheClaimScreenClaimsTheStoredReward() {
        val shown = showOfflineToTheEnd(AdType.REWARDED)
        reconnect()
        waitFor("online") { Services.getNetworkMonitor(app).state.connected }

        // No app on this device opens the advertised app's page.
        shadowOf(app as android.app.Application).checkActivities(true)
        val host = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val heard = ClaimHeard()
        Tormera.claimRewards(host, heard)
        waitFor("the claim screen") { shadowOf(host).peekNextStartedActivity() != null }
        val claim = org.robolectric.Robolectric.buildActivity(
            io.tormera.sdk.open.claimReward.ClaimRewardActivity::class.java, shadowOf(host).nextStartedActivity,
        ).setup()
        kotlinx.coroutines.runBlocking { io.tormera.sdk.open.claimReward.ClaimRewardRequest(claim.get()).request() }
        val end = System.currentTimeMillis() + 15_000
        while (heard.heard.none { it.startsWith("claimed") } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(5)
        }
        assertEquals(listOf("shown", "claimed ${shown.reward!!.rewardId}"), heard.heard)
        assertEquals(listOf(shown.reward!!.rewardId), Tormera.getRewards().claimed)
        waitFor("the claim click tracked") { storedTracking().any { it.eventType == TrackingEvent.REWARD_CLICK } ||
            server.received("/click/").isNotEmpty() }
    }

    @Test
    fun claimingIsRefusedWithoutWifiOrWithoutUnclaimedRewards() {
        initialize()
        val host = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val none = ClaimHeard()
        Tormera.claimRewards(host, none)
        waitFor("the refusal") { none.error != null }
        assertEquals(ClaimRewardError.Type.NO_UNCLAIMED_REWARDS, none.error!!.type)

        goOffline()
        val offline = ClaimHeard()
        Tormera.claimRewards(host, offline)
        waitFor("the refusal") { offline.error != null }
        assertEquals(ClaimRewardError.Type.NO_CONNECTION, offline.error!!.type)
        assertEquals(null, shadowOf(host).peekNextStartedActivity())
    }

    @Test
    fun theInstallButtonOpensTheAppSheetAndTracksTheClick() {
        initialize()
        val screen = openAdScreen(AdType.REWARDED, ShowHeard())
        io.tormera.sdk.open.ads.ShowSmallAction(screen.get(), androidx.compose.runtime.mutableStateOf(false))()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        val sheet = shadowOf(screen.get()).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_VIEW, sheet.action)
        assertTrue(sheet.dataString, sheet.dataString!!.startsWith(server.baseUrl() + "/click/ad-1"))
        waitFor("the tracked click") { server.received("/click/").isNotEmpty() }
    }
}
