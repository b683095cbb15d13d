/*
 * Robolectric tests that drive the SDK through its public Tormera calls, as a host app would,
 * against the AdServerStandIn test server whose received requests they inspect. Each test begins
 * from TormeraTestBase.setUp, which clears the SDK's cached services and reports Wi-Fi. Most tests
 * then initialise, often go offline, and show ads or open the claim screen. Results are read from
 * the listener records (Heard, ShowHeard, ClaimHeard), from the database the SDK writes, or from
 * the server's requests. Uploads and database writes do not finish on the test thread, so checks
 * poll with waitFor, which also drains the main looper.
 */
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
import androidx.compose.ui.semantics.SemanticsProperties

@RunWith(RobolectricTestRunner::class)
class TormeraTest : TormeraTestBase() {
    @Test
    fun initializeFetchesTheManifestAndCachesItsAds() {
        val heard = initialize()
        assertTrue(heard.initialized)

        // single() also asserts that initialising asks for the manifest exactly once.
        val request = server.received(AdServerStandIn.MANIFEST_PATH).single()
        assertEquals("key-1", request.apiKey)
        // The query is the failure message, so a failing run shows what was sent; a fresh install
        // reports zero impressions.
        assertTrue(request.query, request.query.contains("impressions_count=0") && request.query.contains("device_model="))

        val ads = runBlocking { Services.getDatabaseServices(app).getAdvertising().getAdvertisings() }
        assertEquals(listOf("ad-1", "ad-2"), ads.map { it.id }.sorted())
        ads.forEach { ad ->
            val asset = ad.asset as Advertising.AssetState.Fetched
            // assetPath is relative to filesDir/tormera, and a non-empty file there means the
            // video was downloaded.
            assertTrue(File(app.filesDir, "tormera/" + asset.assetPath).length() > 0)
        }
        // Two conversions of the same ad must give equal trackers, so the storable form does not
        // vary between calls.
        assertEquals(ads[0].toStorable().tracker, ads[0].toStorable().tracker)
        // Icons may still be downloading after initialisation is reported, so the test polls for
        // one icon per ad, two in all.
        waitFor("icons") { File(app.filesDir, "tormera").listFiles()!!.count { it.name.endsWith("-icon.png") } == 2 }
    }

    @Test
    fun aServerErrorOrABadManifestReachesTheListenerAsInitError() {
        // Three bad answers: an HTTP 500, a body that is not JSON, and JSON without the manifest's
        // fields; each must end in INTERNAL_ERROR.
        for (answer in listOf<() -> Unit>({ server.failWith(500) }, { server.setManifest("not json") }, { server.setManifest("{}") })) {
            // The loop runs several initialisations in one test, so the SDK's state is reset
            // before each one.
            setUp()
            server.failWith(0)
            answer()
            val heard = initialize()
            assertEquals(InitError.Type.INTERNAL_ERROR, heard.error?.type)
        }
    }

    @Test
    fun aFailedDownloadLeavesTheAdWithoutItsVideo() {
        // Only ad-2's video URL changes, so initialisation still succeeds and only that ad lacks a
        // fetched asset.
        manifestWith("/assets/ad-2.mp4" to "/assets/gone.mp4")
        assertTrue(initialize().initialized)
        val ads = runBlocking { repository().getAdvertising().getAdvertisings() }.associateBy { it.id }
        assertTrue(ads.getValue("ad-1").asset is Advertising.AssetState.Fetched)
        assertFalse(ads.getValue("ad-2").asset is Advertising.AssetState.Fetched)
    }

    @Test
    fun aManifestWithoutAdsInitialises() {
        // DOT_MATCHES_ALL lets the pattern run across the lines of the ads array.
        server.setManifest(server.manifest().replace(Regex("\"ads\": \\[.*]", RegexOption.DOT_MATCHES_ALL), "\"ads\": []"))
        assertTrue(initialize().initialized)
        assertTrue(runBlocking { repository().getAdvertising().getAdvertisings() }.isEmpty())
    }

    @Test
    fun anAdWithoutItsAppIsLeftOutAndOneWithoutClickUrlIsKept() {
        // ad-2 loses its target app and ad-1 loses its click URLs; the test expects only ad-1 to
        // be stored.
        manifestWith(
            "\"target_app_meta\": {\"store_id\": \"com.example.ad-2\", \"icon\": \"{base}/assets/ad-2-icon.png\", \"store_name\": \"App ad-2\"}," to "",
            "\"reward_click\": [\"{base}/click/ad-1?click={click_id}&gaid={gaid}\"]" to "\"reward_click\": []",
        )
        assertTrue(initialize().initialized)
        assertEquals(listOf("ad-1"), runBlocking { repository().getAdvertising().getAdvertisings() }.map { it.id })
    }

    @Test
    fun reconnectingRefreshesTheManifestAndUploadsTheStoredEvents() {
        initialize()
        // Stores an impression for ad-1 with the object id object-1, which the upload later
        // carries as its click parameter.
        trackImpression()
        // Monitoring stopped (twice) and started again still hears the network.
        Services.getNetworkMonitor(app).run { unregister(); unregister(); register() }
        // reconnect takes the single registered network callback, so the calls above must leave
        // exactly one; two or none would make single() throw.
        reconnect()
        // Two requests: the one from initialize and the refresh after reconnecting.
        waitFor("a second manifest") { server.received(AdServerStandIn.MANIFEST_PATH).size == 2 }
        waitFor("the tracking request") { server.received("/track/impression").isNotEmpty() }
        assertTrue(server.received("/track/impression").single().query.contains("click=object-1"))
        waitFor("the network analytics event") {
            server.received(AdServerStandIn.ANALYTICS_PATH).any { it.body.contains("network_state_changed") }
        }
        val sent = server.received(AdServerStandIn.ANALYTICS_PATH)
        // Every analytics request must carry the key given to initialize.
        assertTrue(sent.all { it.apiKey == "key-1" })
        assertTrue(sent.any { it.body.contains("\"event_type\":\"initialize_success\"") })
        // Events are deleted only after their upload succeeds, so the deletion is polled for.
        waitFor("the sent events deleted") {
            storedAnalytics().none { it.name == "initialize_success" } && storedTracking().isEmpty()
        }
    }

    @Test
    fun comingToTheForegroundRefreshesTheManifestAndUploadsTheStoredEvents() {
        initialize()
        trackImpression()
        // The cast lets the test send process lifecycle events itself; ON_STOP followed by
        // ON_START acts as a return to the foreground.
        val process = androidx.lifecycle.ProcessLifecycleOwner.get().lifecycle as androidx.lifecycle.LifecycleRegistry
        process.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_STOP)
        process.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_START)
        waitFor("a second manifest") { server.received(AdServerStandIn.MANIFEST_PATH).size == 2 }
        waitFor("the tracking request") { server.received("/track/impression").isNotEmpty() }
        waitFor("the sent events deleted") { storedTracking().isEmpty() }
        // Back to the background, where later tests' SDKs start.
        process.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_STOP)
    }

    @Test
    fun aServerErrorOnUploadKeepsTheEvents() {
        initialize()
        // The failure is set before the events exist, so their first upload is the one that fails.
        server.failWith(500)
        trackImpression()
        TormeraAnalytics.sendEvent("level_complete")
        reconnect()
        waitFor("the failed uploads") {
            server.received(AdServerStandIn.ANALYTICS_PATH).any { it.body.contains("level_complete") } &&
                server.received("/track/impression").isNotEmpty()
        }
        // Leaves time for the SDK to handle the 500 responses, so a deletion that wrongly followed
        // a failure would happen before the checks below.
        Thread.sleep(300)
        assertTrue(storedAnalytics().any { it.name == "level_complete" })
        // The stored payload is JSON, and its event_object_id is the id given in trackImpression.
        assertEquals(listOf("object-1"), storedTracking().map { org.json.JSONObject(it.payload).getString("event_object_id") })
    }

    @Test
    fun externalAnalyticsEventsAreSentOnlyWhenTheManifestListsThem() {
        initialize()
        TormeraAnalytics.sendEvent("level_complete", hashMapOf("level" to "3"))
        // The test expects the manifest to list level_complete but not not_listed, so only the
        // first may be uploaded.
        TormeraAnalytics.sendEvent("not_listed")
        reconnect()
        waitFor("the external event") {
            server.received(AdServerStandIn.ANALYTICS_PATH).any { it.body.contains("level_complete") }
        }
        val sent = server.received(AdServerStandIn.ANALYTICS_PATH).joinToString { it.body }
        // The event's parameters are expected in the uploaded body as JSON string values.
        assertTrue(sent.contains("\"level\":\"3\""))
        assertFalse(sent.contains("not_listed"))
    }

    @Test
    fun externalAnalyticsEventsAreNotStoredWhenTheManifestDisablesThem() {
        manifestWith("\"is_external_analytics_enabled\": true" to "\"is_external_analytics_enabled\": false")
        initialize()
        TormeraAnalytics.sendEvent("mediation_load_attempt")
        // The absence of a stored event cannot be polled for, so a fixed wait stands in for the
        // SDK's asynchronous store.
        Thread.sleep(300)
        assertTrue(storedAnalytics().none { it.name == "mediation_load_attempt" })
    }

    @Test
    fun aRewardedAdPlaysToItsEndAndItsOfflineRewardIsStored() {
        val heard = showOfflineToTheEnd(AdType.REWARDED)
        // The reward comes after the third quartile and before completion.
        assertEquals(
            listOf("impression REWARDED", "start", "first_quartile", "midpoint", "third_quartile", "reward", "completed"),
            heard.heard,
        )
        assertEquals(listOf(heard.reward!!.rewardId), Tormera.getRewards().unclaimed)
        // The set makes the check ignore duplicates and order; the set's text is the failure
        // message.
        val tracked = storedTracking().map { it.eventType.toLowerName() }.toSet()
        assertTrue(tracked.toString(), tracked.containsAll(listOf("impression", "video_start", "video_1st_quartile", "video_end")))
    }

    @Test
    fun showingBeforeAnyAdIsCachedFailsWithNoAdAvailable() {
        server.setManifest(server.manifest().replace(Regex("\"ads\": \\[.*]", RegexOption.DOT_MATCHES_ALL), "\"ads\": []"))
        initialize()
        val heard = ShowHeard()
        Tormera.show(hostActivity(), AdType.INTERSTITIAL, heard)
        waitFor("the failure") { heard.error != null }
        assertEquals(ShowError.Type.NO_AD_AVAILABLE, heard.error!!.type)
        // The failure event may still be stored or already uploaded, so either place passes.
        waitFor("the tracked failure") { storedAnalytics().any { it.name == "show_failed" } ||
            server.received(AdServerStandIn.ANALYTICS_PATH).any { it.body.contains("show_failed") } }
    }

    @Test
    fun anInterstitialPlaysWithoutReward() {
        val heard = showOfflineToTheEnd(AdType.INTERSTITIAL)
        // Unlike the rewarded case, no "reward" entry appears between third_quartile and
        // completed.
        assertEquals(listOf("impression INTERSTITIAL", "start", "first_quartile", "midpoint", "third_quartile", "completed"), heard.heard)
    }

    @Test
    fun onWifiTheClaimScreenClaimsTheStoredRewardAndCloses() {
        val heard = ClaimHeard()
        val (shown, claim) = openClaimScreen(heard)
        claimButton(claim.get()).click()
        // The advertised app's page opens, and that claims the reward.
        assertEquals(android.content.Intent.ACTION_VIEW, shadowOf(claim.get()).nextStartedActivity.action)
        // frames(50) runs inside the condition because setUp pauses the Choreographer, so Compose
        // only gets frames as the looper's clock moves on.
        waitFor("the claim") { frames(50); heard.heard.any { it.startsWith("claimed") } }
        assertEquals(listOf("shown", "claimed ${shown.reward!!.rewardId}"), heard.heard)
        assertEquals(listOf(shown.reward!!.rewardId), Tormera.getRewards().claimed)
        // The click is counted whether it is still stored or has already reached the server.
        waitFor("the claim click tracked") { storedTracking().any { it.eventType == TrackingEvent.REWARD_CLICK } ||
            server.received("/click/").isNotEmpty() }
        // With no reward left the screen closes.
        frames(500)
        assertTrue(claim.get().isFinishing)
        // Taking the screen through to destroy is what lets the listener hear "closed" as its last
        // event.
        claim.pause().stop().destroy()
        assertEquals("closed", heard.heard.last())
    }

    @Test
    fun theClaimScreenIsOneAtATimeAndClosesByItsButtonWhenTheManifestEnablesIt() {
        val heard = ClaimHeard()
        val (_, claim) = openClaimScreen(heard)
        val second = ClaimHeard()
        val host = hostActivity()
        // A second claim while the first screen is open must fail and start no activity.
        Tormera.claimRewards(host, second)
        waitFor("the refusal") { second.error != null }
        assertEquals(null, shadowOf(host).peekNextStartedActivity())

        // The close button comes after the manifest's delay.
        repeat(90) { frames(50) }
        // The close button is the one button without text, and single() asserts there is exactly
        // one.
        closeButtons(claim.get()).single().click()
        frames(500)
        assertTrue(claim.get().isFinishing)
        claim.pause().stop().destroy()
        // Without a claim only the show and the close are heard.
        assertEquals(listOf("shown", "closed"), heard.heard)
    }

    @Test
    fun theClaimScreenHasNoCloseButtonWhenTheManifestDisablesIt() {
        manifestWith("\"claim_reward_close_enabled\": true" to "\"claim_reward_close_enabled\": false")
        val (_, unclosable) = openClaimScreen(ClaimHeard())
        // The same 4.5 seconds as the enabled case, so an empty list is not just the delay not
        // having passed yet.
        repeat(90) { frames(50) }
        assertEquals(emptyList<Any>(), closeButtons(unclosable.get()))
    }

    @Test
    fun aRefusedClaimIsTrackedKeepsTheRewardsUnclaimedAndThrowsNothing() {
        val thrown = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Exceptions on the SDK's own threads would not fail the test, so they are collected here;
        // the finally block restores the previous handler for later tests.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> thrown += e }
        try {
            initialize()
            val host = hostActivity()
            val none = ClaimHeard()
            Tormera.claimRewards(host, none)
            waitFor("the refusal") { none.error != null }
            assertEquals(ClaimRewardError.Type.NO_UNCLAIMED_REWARDS, none.error!!.type)

            // showOfflineToTheEnd leaves the device offline, so the next claim, now with a reward,
            // is refused for the connection.
            val reward = showOfflineToTheEnd(AdType.REWARDED, initialised = true).reward!!.rewardId
            val offline = ClaimHeard()
            Tormera.claimRewards(host, offline)
            waitFor("the refusal") { offline.error != null }
            assertEquals(ClaimRewardError.Type.NO_CONNECTION, offline.error!!.type)
            assertEquals(null, shadowOf(host).peekNextStartedActivity())
            // Counts stored cr_failed events plus their occurrences in uploaded bodies (split size
            // minus one); for example, one stored and one uploaded give 1 + 1 = 2.
            waitFor("both refusals tracked") { storedAnalytics().count { it.name == "cr_failed" } +
                server.received(AdServerStandIn.ANALYTICS_PATH).sumOf { it.body.split("cr_failed").size - 1 } >= 2 }
            Thread.sleep(200)
            // The refused claims must leave exactly the shown ad's reward stored.
            assertEquals(listOf(reward), runBlocking { repository().getRewardRepository().getRewards(false) }.map { it.id })
            assertEquals(emptyList<Throwable>(), thrown)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test
    fun theInstallButtonOpensTheAppSheetAndTracksTheClick() {
        initialize()
        val screen = openAdScreen(AdType.REWARDED, ShowHeard())
        // Calls the install action directly; the 100 ms idle lets it start the store activity.
        io.tormera.sdk.open.ads.ShowSmallAction(screen.get(), androidx.compose.runtime.mutableStateOf(false))()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        val sheet = shadowOf(screen.get()).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_VIEW, sheet.action)
        // The opened URL is ad-1's click URL on the test server.
        assertTrue(sheet.dataString, sheet.dataString!!.startsWith(server.baseUrl() + "/click/ad-1"))
        waitFor("the tracked click") { server.received("/click/").isNotEmpty() }
        // The manifest enables installing by a tap on the ad too.
        nodes(screen.get()).first { androidx.compose.ui.semantics.SemanticsActions.OnClick in it.config }.click()
        // The ad tap opens the same click URL as the install button.
        assertTrue(shadowOf(screen.get()).nextStartedActivity.dataString!!.startsWith(server.baseUrl() + "/click/ad-1"))
    }

    /** Offline, a rewarded ad is shown to its end; back on Wi-Fi the claim screen opens for its reward. */
    private fun openClaimScreen(heard: ClaimHeard): Pair<ShowHeard, org.robolectric.android.controller.ActivityController<io.tormera.sdk.open.claimReward.ClaimRewardActivity>> {
        val shown = showOfflineToTheEnd(AdType.REWARDED)
        reconnect()
        // A claim without a connection is refused, so the screen can only open once the monitor
        // reports it is connected.
        waitFor("online") { Services.getNetworkMonitor(app).state.connected }
        val host = hostActivity()
        Tormera.claimRewards(host, heard)
        waitFor("the claim screen") { shadowOf(host).peekNextStartedActivity() != null }
        // Robolectric only records the started intent, so the claim screen is built from it here.
        val claim = org.robolectric.Robolectric.buildActivity(
            io.tormera.sdk.open.claimReward.ClaimRewardActivity::class.java, shadowOf(host).nextStartedActivity,
        ).setup()
        // A second of frames lets the screen compose before its nodes are read.
        frames(1000)
        return shown to claim
    }

    private fun claimButton(screen: android.app.Activity) =
        nodes(screen).single { isButton(it) && SemanticsProperties.Text in it.config }

    private fun closeButtons(screen: android.app.Activity) =
        nodes(screen).filter { isButton(it) && SemanticsProperties.Text !in it.config }
}
