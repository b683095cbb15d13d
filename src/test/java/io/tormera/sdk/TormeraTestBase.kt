package io.tormera.sdk

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import io.tormera.server.AdServerStandIn
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** What the io/tormera tests share: a fresh SDK against the stand-in server, and the steps a host app takes. */
@RunWith(RobolectricTestRunner::class)
abstract class TormeraTestBase {
    protected val app: Context = RuntimeEnvironment.getApplication()
    protected val server = AdServerStandIn()

    /** Records what the host app's listener hears. */
    protected class Heard : InitializationListener {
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
        // Frames come only as the clock moves on, so the screens' endless animations cannot hold up the main looper.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        resetComposeDispatchers()
        CommunicationRegistry.communications.clear()
        ClaimRewardCommunicationRegistry.communications.clear()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "android-id-1")
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).networkCallbacks.toList().forEach { cm.unregisterNetworkCallback(it) }
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
        Tormera.manifestUrl = server.baseUrl() + AdServerStandIn.MANIFEST_PATH
        Tormera.analyticsUrl = server.baseUrl() + AdServerStandIn.ANALYTICS_PATH
    }

    /**
     * Compose keeps its main-thread dispatchers in statics, on the Choreographer of the test that first composed, and waits
     * for tasks that Robolectric dropped with the last test's looper; each test has a new Choreographer and an empty looper.
     */
    private fun resetComposeDispatchers() {
        val type = androidx.compose.ui.platform.AndroidUiDispatcher::class.java
        fun field(owner: Class<*>, name: String) = owner.getDeclaredField(name).apply { isAccessible = true }
        (field(type, "currentThread").get(null) as ThreadLocal<*>).remove()
        val main = androidx.compose.ui.platform.AndroidUiDispatcher.Main[kotlin.coroutines.ContinuationInterceptor] as androidx.compose.ui.platform.AndroidUiDispatcher
        val choreographer = android.view.Choreographer.getInstance()
        field(type, "choreographer").set(main, choreographer)
        field(androidx.compose.ui.platform.AndroidUiFrameClock::class.java, "choreographer").set(main.frameClock, choreographer)
        field(type, "scheduledTrampolineDispatch").set(main, false)
        field(type, "scheduledFrameDispatch").set(main, false)
        main.dispatch(kotlin.coroutines.EmptyCoroutineContext, Runnable {})
    }

    @After
    fun tearDown() {
        Tormera.synchronizers?.release()
        server.stop()
    }

    protected fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    protected fun initialize(): Heard = Heard().also { heard ->
        Tormera.initialize(app, "key-1", heard)
        waitFor("initialisation") { heard.initialized || heard.error != null }
    }

    protected fun repository() = Services.getDatabaseServices(app)

    protected fun storedAnalytics() = runBlocking { repository().analytics.getEvents() }

    protected fun storedTracking() = runBlocking { repository().trackingEvents.getEvents() }

    /** The connection drops and comes back, as Android reports it to the SDK's network callback. */
    protected fun reconnect() {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val callback = shadowOf(cm).networkCallbacks.single()
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        callback.onLost(cm.activeNetwork!!)
        Thread.sleep(200)
        callback.onCapabilitiesChanged(cm.activeNetwork!!, wifi)
    }

    protected fun trackImpression() {
        val ad = runBlocking { repository().getAdvertising().getAdvertisings() }.first { it.id == "ad-1" }
        repository().trackingEvents.trackFor(TrackingEvent.IMPRESSION, AdType.REWARDED, ad, "object-1", null)
        waitFor("the stored tracking event") { storedTracking().isNotEmpty() || server.received("/track/").isNotEmpty() }
    }

    /** Records what the host app's show listener hears. */
    protected class ShowHeard : ShowListener {
        val heard = mutableListOf<String>()
        var reward: TormeraReward? = null
        var error: ShowError? = null
        override fun onShowImpression(adType: AdType) { heard += "impression $adType" }
        override fun onShowPlaybackEvent(event: String) { heard += event }
        override fun onUserEarnedReward(reward: TormeraReward) { this.reward = reward; heard += "reward" }
        override fun onShowCompleted() { heard += "completed" }
        override fun onShowFailed(error: ShowError) { this.error = error; heard += "failed ${error.type}" }
    }

    protected fun goOffline() {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).networkCallbacks.single().onLost(cm.activeNetwork!!)
        waitFor("offline") { !repository().let { Services.getNetworkMonitor(app).state.connected } }
    }

    /** A host app's activity, from which it shows ads and claim screens. */
    protected fun hostActivity(): Activity = org.robolectric.Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Serves the manifest with each setting's text replaced. */
    protected fun manifestWith(vararg settings: Pair<String, String>) =
        server.setManifest(settings.fold(server.manifest()) { manifest, (from, to) -> manifest.replace(from, to) })

    /** The ad screen's video player. */
    protected var player: android.media.MediaPlayer? = null

    /** Shows an ad of [adType] from a host activity; the ad screen opens and its player is prepared. */
    protected fun openAdScreen(adType: AdType, heard: ShowHeard): org.robolectric.android.controller.ActivityController<io.tormera.sdk.open.ads.AdActivity> {
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        File(app.filesDir, "tormera").walk().filter { it.name.endsWith(".mp4") }.forEach {
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(it.path),
                org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0),
            )
        }
        val host = hostActivity()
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
    protected fun showAndPlay(adType: AdType, heard: ShowHeard): org.robolectric.android.controller.ActivityController<io.tormera.sdk.open.ads.AdActivity> {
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

    /** Offline after initialising (unless [initialised]), shows an ad of [adType] to its end and closes it with its close button. */
    protected fun showOfflineToTheEnd(adType: AdType, initialised: Boolean = false): ShowHeard = ShowHeard().also { heard ->
        if (!initialised) initialize()
        goOffline()
        val screen = showAndPlay(adType, heard)
        io.tormera.sdk.open.ads.CloseActivityAction(screen.get())()
        screen.pause().stop().destroy()
        waitFor("the end of the show") { "completed" in heard.heard }
    }

    /** Records what the host app's claim listener hears. */
    protected class ClaimHeard : ClaimRewardsListener {
        val heard = mutableListOf<String>()
        var error: ClaimRewardError? = null
        override fun onRewardScreenShown() { heard += "shown" }
        override fun onRewardScreenFailed(error: ClaimRewardError) { this.error = error }
        override fun onUserClaimedReward(reward: TormeraReward) { heard += "claimed ${reward.rewardId}" }
        override fun onRewardScreenClosed() { heard += "closed" }
    }

    protected fun frames(millis: Long = 200) = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis))

    /** What the screen shows, as the accessibility services see it: one node per control. */
    protected fun nodes(screen: Activity, merged: Boolean = true): List<SemanticsNode> {
        fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())
        fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
        val owner = screen.window.decorView.all().filterIsInstance<ViewRootForTest>().first().semanticsOwner
        return (if (merged) owner.rootSemanticsNode else owner.unmergedRootSemanticsNode).all()
    }

    protected fun SemanticsNode.click() {
        config[SemanticsActions.OnClick].action!!()
        frames()
    }

    protected fun isButton(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Role) == Role.Button
}
