/*
 * Runs a host app against AdServerStandIn under Robolectric. It fakes Wi-Fi and an Android id,
 * points the SDK's manifest and analytics URLs at the server, initialises, and sends an analytics
 * event. The network is then dropped and restored through the registered callback so the event is
 * delivered. Offline, a rewarded ad is shown and its video is played through ShadowMediaPlayer
 * until the view model reports the end. Back online, the claim screen is opened and the reward
 * claimed. waitUntil links the steps by idling the main looper until each awaited flag or request
 * appears.
 */
package examples

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.media.MediaPlayer
import io.tormera.sdk.AdType
import io.tormera.sdk.ClaimRewardError
import io.tormera.sdk.ClaimRewardsListener
import io.tormera.sdk.InitError
import io.tormera.sdk.ShowError
import io.tormera.sdk.ShowListener
import io.tormera.sdk.TormeraReward
import io.tormera.sdk.open.ads.AdActivity
import io.tormera.sdk.open.ads.CloseActivityAction
import io.tormera.sdk.open.claimReward.ClaimRewardActivity
import io.tormera.sdk.open.claimReward.ClaimRewardRequest
import kotlinx.coroutines.runBlocking
import java.io.File
import java.time.Duration
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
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

/**
 * A host app of the video ad SDK: initialises it against the stand-in ad server, sends an analytics event, shows a
 * rewarded ad while offline, queries its rewards and claims them on the claim screen.
 */
@RunWith(RobolectricTestRunner::class)
class TormeraExample {
    /**
     * Idles the main looper every 20 ms until the condition holds or 15 seconds pass. On timeout
     * it returns without failing, so later steps run on whatever state was reached.
     */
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
        // Attaches the Wi-Fi capabilities to the active network, so code asking
        // ConnectivityManager for them sees a Wi-Fi transport.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)

        // Set before initialize, so any request made during initialisation already goes to the
        // local server.
        Tormera.manifestUrl = server.baseUrl() + AdServerStandIn.MANIFEST_PATH
        Tormera.analyticsUrl = server.baseUrl() + AdServerStandIn.ANALYTICS_PATH
        // Set by either callback, so the wait below ends on success and on failure alike.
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
        // single() throws unless exactly one network callback is registered. onLost followed by
        // onCapabilitiesChanged mimics the connection dropping and returning, with 200 ms between
        // them.
        callback.onLost(cm.activeNetwork!!)
        Thread.sleep(200)
        callback.onCapabilitiesChanged(cm.activeNetwork!!, wifi)
        // Waits until some request to the analytics path has a body containing level_complete.
        waitUntil { server.received(AdServerStandIn.ANALYTICS_PATH).any { it.body.contains("level_complete") } }

        for (request in server.received()) {
            // Collects every event_type value made of lowercase letters and underscores;
            // "event_type":"level_complete" gives level_complete. Requests with none print no
            // events list.
            val events = Regex("\"event_type\":\"([a-z_]+)\"").findAll(request.body).map { it.groupValues[1] }.toList()
            println("[tormera] server received ${request.method} ${request.path} apiKey=${request.apiKey}" +
                if (events.isEmpty()) "" else " events=$events")
        }

        // Offline, a rewarded ad is shown and played to its end; its reward is stored for later.
        callback.onLost(cm.activeNetwork!!)
        Thread.sleep(200)
        ShadowChoreographer.setPaused(true)
        var player: MediaPlayer? = null
        // Captures the MediaPlayer the ad screen creates, so its prepared listener can be fired by
        // hand below.
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        // Each .mp4 under filesDir/tormera is given media info of 2000 ms duration and 0 ms
        // preparation delay, so ShadowMediaPlayer accepts those files as data sources.
        File(host.filesDir, "tormera").walk().filter { it.name.endsWith(".mp4") }.forEach {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.path), ShadowMediaPlayer.MediaInfo(2000, 0))
        }
        var completed = false
        Tormera.show(host, AdType.REWARDED, object : ShowListener {
            override fun onShowImpression(adType: AdType) = println("[tormera] show: impression $adType")
            override fun onShowPlaybackEvent(event: String) = println("[tormera] show: playback $event")
            override fun onUserEarnedReward(reward: TormeraReward) = println("[tormera] show: reward ${reward.rewardId}")
            override fun onShowCompleted() {
                println("[tormera] show: completed")
                completed = true
            }
            override fun onShowFailed(error: ShowError) = println("[tormera] show: failed ${error.type}")
        })
        // Robolectric only records the intent the SDK starts, so the ad screen is built from that
        // intent on the next line.
        waitUntil { shadowOf(host).peekNextStartedActivity() != null }
        val screen = Robolectric.buildActivity(AdActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // player!! throws if no MediaPlayer was created by now; invokePreparedListener acts as the
        // player reporting it is ready.
        shadowOf(player!!).invokePreparedListener()
        var frames = 0
        // Advances the clock 50 ms at a time, at most 400 steps (20 s of clock), until isEnded
        // turns true; a 2000 ms clip needs about 40 steps.
        while (!screen.get().viewModel.isEnded.value && frames++ < 400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // The close action is invoked as a function on the screen, then the controller takes the
        // screen through pause, stop and destroy, as Android would.
        CloseActivityAction(screen.get())()
        screen.pause().stop().destroy()
        waitUntil { completed }
        println("[tormera] rewards: ${Tormera.getRewards()}")

        // Back online, the host opens the claim screen.
        callback.onCapabilitiesChanged(cm.activeNetwork!!, wifi)
        Thread.sleep(200)
        // Opened after the network callback reports Wi-Fi again and 200 ms have passed.
        Tormera.claimRewards(host, object : ClaimRewardsListener {
            override fun onRewardScreenShown() = println("[tormera] claim: screen shown")
            override fun onRewardScreenFailed(error: ClaimRewardError) = println("[tormera] claim: failed ${error.type}")
            override fun onUserClaimedReward(reward: TormeraReward) = println("[tormera] claim: claimed ${reward.rewardId}")
            override fun onRewardScreenClosed() = println("[tormera] claim: screen closed")
        })
        waitUntil { shadowOf(host).peekNextStartedActivity() != null }
        // As with the ad screen, the claim activity is built from the recorded intent, since
        // Robolectric starts nothing itself.
        val claim = Robolectric.buildActivity(ClaimRewardActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        // The user claims: the advertised app's page opens, and that claims the reward.
        runBlocking { ClaimRewardRequest(claim.get()).request() }
        // Forty 50 ms idles give 2 seconds of clock for the claim to be handled before the opened
        // page is read.
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        println("[tormera] claim: opened ${shadowOf(claim.get()).nextStartedActivity?.dataString}")
        claim.pause().stop().destroy()
        println("[tormera] rewards: ${Tormera.getRewards()}")
        // Stopped last, after every request that could reach the server has been made.
        server.stop()
    }
}
