/*
 * Drives the ad screen's controls under Robolectric with the TormeraTestBase helpers. A typical
 * test edits the manifest text, initializes, opens the ad screen with a ShowHeard listener, then
 * advances frames and taps semantics nodes. It checks the view model's flags, the player's state
 * and volume, and what the listener heard. One test runs DelayedRunner by itself, and the skip
 * test calls setUp again midway to start a second, fresh scenario.
 */
package io.tormera.sdk

import android.app.Activity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The ad screen's controls, as the user works them. */
@RunWith(RobolectricTestRunner::class)
class TormeraControlsTest : TormeraTestBase() {

    /** The round icon buttons of the controls, left to right: skip (once it is allowed), sound, info. */
    private fun iconButtons(screen: Activity) = nodes(screen, merged = false).filter(::isButton)

    /**
     * The first merged node whose text equals text exactly and that has a click action; first
     * throws if no such node exists.
     */
    private fun button(screen: Activity, text: String) =
        nodes(screen).first { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true && SemanticsActions.OnClick in node.config }

    @Test
    fun aRewardedAdPausesResumesMutesAndGivesNoRewardWhenTheUserLeavesEarly() {
        // Taps show the controls instead of installing; the close control comes after one second.
        manifestWith("\"is_fullscreen_cta_enabled\": true" to "\"is_fullscreen_cta_enabled\": false", "\"playback_skip_delay\": 5" to "\"playback_skip_delay\": 1")
        initialize()
        goOffline()
        val heard = ShowHeard()
        val controller = openAdScreen(AdType.REWARDED, heard)
        val screen = controller.get()
        frames()
        // The player exists once the screen has drawn frames, hence the non-null assertions.
        assertTrue(player!!.isPlaying)

        // Pausing the activity must pause playback, and resuming must restart it.
        controller.pause()
        frames()
        assertFalse("paused with the app", player!!.isPlaying)
        controller.resume()
        frames()
        assertTrue("resumed", player!!.isPlaying)

        // With the CTA off, a tap on the first clickable node only reveals the controls.
        nodes(screen).first { SemanticsActions.OnClick in it.config }.click()
        assertTrue("a tap shows the controls", screen.viewModel.isCountdownActive.value)
        // Skip is not allowed yet, so the first icon button is sound: one tap mutes (volume 0) and
        // the next unmutes (volume 1).
        val sound = iconButtons(screen).first()
        sound.click()
        assertEquals(0f, shadowOf(player!!).leftVolume)
        iconButtons(screen).first().click()
        assertEquals(1f, shadowOf(player!!).leftVolume)

        // Once interactive, the close control becomes the first icon button.
        waitFor("the close control") { screen.viewModel.isInteractive.value }
        frames()
        // Closing a rewarded ad early asks for confirmation and pauses the video under the dialog.
        iconButtons(screen).first().click()
        assertTrue("the lose-reward dialog", screen.viewModel.isLoseRewardDialogShown.value)
        assertFalse("paused under the dialog", player!!.isPlaying)
        button(screen, screen.getString(R.string.continue_watching)).click()
        assertTrue(player!!.isPlaying)

        iconButtons(screen).first().click()
        // Confirming the close ends the screen; after teardown, the show completes with no reward.
        button(screen, screen.getString(R.string.close_and_lose_reward)).click()
        assertTrue(screen.isFinishing)
        controller.pause().stop().destroy()
        waitFor("the end of the show") { "completed" in heard.heard }
        assertEquals(null, heard.reward)
    }

    @Test
    fun theCloseCountdownKeepsItsTimeOverPausesAndAnEarlyPause() {
        var done = false
        // The main looper runs the countdown only as the test moves its clock on.
        val countdown = DelayedRunner(1500, kotlinx.coroutines.Dispatchers.Unconfined, kotlinx.coroutines.Dispatchers.Main) { done = true }
        // A start cancelled at once must use up none of the 1500 ms.
        countdown.start()
        countdown.cancel()
        // Two runs of 400 ms each use up 800 ms in real time, leaving 1500 − 800 = 700 ms.
        repeat(2) {
            countdown.start()
            Thread.sleep(400)
            countdown.cancel()
        }
        countdown.start()
        // 750 ms of frames covers the 700 ms left, so the runner fires.
        frames(750)
        assertTrue("done 700 ms after the last start", done)
    }

    @Test
    fun anInterstitialIsSkippedOnlyWhenTheManifestAllowsIt() {
        // The interstitial skip delay drops from 3 to 1 second.
        manifestWith("\"playback_skip_interstitial_delay\": 3" to "\"playback_skip_interstitial_delay\": 1")
        initialize()
        goOffline()
        val controller = openAdScreen(AdType.INTERSTITIAL, ShowHeard())
        val screen = controller.get()
        frames()
        waitFor("the skip control") { screen.viewModel.isInteractive.value }
        // Shows the controls directly, so the skip button is in the tree.
        screen.viewModel.isCountdownActive.value = true
        frames()
        // Skipping ends playback and moves to the end card.
        iconButtons(screen).first().click()
        assertTrue("skipped to the end card", screen.viewModel.isEnded.value)
        assertFalse(player!!.isPlaying)
        // Waits for the skip to be stored as a SKIP tracking event.
        waitFor("the tracked skip") { storedTracking().any { it.eventType == TrackingEvent.SKIP } }
        controller.pause().stop().destroy()

        // setUp again starts a second scenario from a fresh state, this time with interstitial
        // skipping disabled.
        setUp()
        manifestWith("\"playback_skip_interstitial_enabled\": true" to "\"playback_skip_interstitial_enabled\": false", "\"playback_skip_interstitial_delay\": 3" to "\"playback_skip_interstitial_delay\": 1")
        initialize()
        val unskippable = openAdScreen(AdType.INTERSTITIAL, ShowHeard()).get()
        frames()
        // 1.5 seconds of real time passes the 1 second delay; the back press then must neither
        // make the screen interactive nor end it.
        Thread.sleep(1500)
        frames()
        unskippable.onBackPressedDispatcher.onBackPressed()
        assertFalse(unskippable.viewModel.isInteractive.value)
        assertFalse(unskippable.viewModel.isEnded.value)
    }

    @Test
    fun onlineTheAdPlaysSmallWithItsInstallButtonThenFullScreenWithTheAppSheet() {
        // No goOffline here, unlike the other ad tests.
        initialize()
        val heard = ShowHeard()
        val controller = showAndPlay(AdType.REWARDED, heard)
        val screen = controller.get()
        assertEquals(AdDisplayMode.FULLSCREEN, screen.viewModel.displayMode)
        // The next activity started by the screen is an ACTION_VIEW intent, the app sheet.
        val sheet = shadowOf(screen).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_VIEW, sheet.action)
        // Closes the screen through the same action the close control runs.
        io.tormera.sdk.open.ads.CloseActivityAction(screen)()
        controller.pause().stop().destroy()
        waitFor("the end of the show") { "completed" in heard.heard }
        // Watching to this point earns the reward, so "reward" appears among what the listener
        // heard.
        assertTrue(heard.heard.toString(), "reward" in heard.heard)
    }
}
