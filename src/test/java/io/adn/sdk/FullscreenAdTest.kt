/*
 * Each test here runs the fullscreen ad screen under Robolectric through the FullscreenAds helper.
 * A test first builds a view model from a list of scenes served by the helper's local server, then
 * launches it from a plain host activity. Scene assets load on other threads, so a test waits with
 * idleUntil before it reads or taps any semantics node. It then checks the collected events, the
 * view model's UI state and the intents the screen started. The order is always viewModel, then
 * show, then waiting, then taps, and the helper is closed after every test.
 */
package io.adn.sdk

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import android.widget.VideoView
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.model.ad.DisplayMode
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEvent
import io.adn.sdk.internal.ui.fullscreen.model.OverlayMode
import io.adn.sdk.internal.ui.fullscreen.FullscreenAdActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.media.MediaPlayer

/** The fullscreen ad screen of io/adn, from FullscreenAdActivity.launch to the user's last close. */
@RunWith(RobolectricTestRunner::class)
class FullscreenAdTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own server, frame
     * clock and event list.
     */
    private val ads = FullscreenAds()
    /**
     * A set-up plain activity that launches the ad; show reads the ad screen's intent from this
     * activity's shadow.
     */
    private val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * This runs after failing tests too, so screens still alive, the recomposers and the server
     * are torn down before the next test.
     */
    @After
    fun stop() = ads.close()

    /**
     * True once the view model emitted a Displayed event equal to one built from this scene id.
     */
    private fun displayed(id: String) = FullscreenAdEvent.Displayed(id) in ads.events

    @Test
    fun showsAnImageThenAnHtmlSceneAndClosesAfterTheLast() {
        // The image is not the last scene and has a close delay of 2 seconds, so closing it must
        // lead to the HTML scene.
        val viewModel = ads.viewModel(host, listOf(ads.image("img", last = false, delay = 2), ads.html("page", last = true)))
        val screenController = ads.show(host, viewModel)
        val screen = screenController.get()
        ads.idleUntil { displayed("img") }
        assertEquals(0, viewModel.uiState.value.activeSceneIndex)
        // With a 2 second delay, the Close control is not in the semantics tree right after
        // display.
        assertNull("the close button waits for the delay", ads.node(screen, "Close"))
        assertNotNull(ads.node(screen, "Shop"))
        // 2100 ms of looper time passes the 2000 ms close delay with 100 ms to spare.
        ads.idle(2100)

        // Closing a scene that is not last advances activeSceneIndex instead of dismissing the ad.
        ads.click(screen, "Close")
        // The page scene may only report Displayed after its page finishes, which the shadow
        // WebView does not signal by itself, so the wait also ends once a WebView exists.
        ads.idleUntil { displayed("page") || ads.views<WebView>(screen).isNotEmpty() }
        assertEquals(1, viewModel.uiState.value.activeSceneIndex)
        val web = ads.views<WebView>(screen).single()
        // The page was downloaded to the cache and is loaded from a local file: URL, not from the
        // server.
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("file:"))
        // Fires the page-finished callback by hand, which produces the Displayed event checked
        // next.
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        assertTrue(displayed("page"))
        // The last scene is showing but has not been closed, so the screen stays open.
        assertFalse(screen.isFinishing)

        ads.idle(1100)
        ads.click(screen, "Close")
        // Closing the last scene dismisses the whole ad as a user action.
        assertEquals(FullscreenAdEvent.Dismiss(byUser = true), ads.events.last())
        assertTrue(screen.isFinishing)
        screenController.destroy()
        // After the screen is destroyed, a freshly built FullscreenAdActivity has no pending ad
        // and finishes at once.
        assertTrue("no ad left to show", Robolectric.buildActivity(FullscreenAdActivity::class.java).setup().get().isFinishing)
    }

    @Test
    fun anOverlaySceneIsDrawnBlurredOverTheSceneBefore() {
        // The closing scene uses BlurOverlay, so it should be drawn over the image rather than
        // replace it.
        val viewModel = ads.viewModel(host, listOf(ads.image("img", last = false), ads.html("end", last = true, mode = DisplayMode.BlurOverlay)))
        val screen = ads.show(host, viewModel).get()
        ads.idleUntil { displayed("img") }
        ads.idle(1100)
        ads.click(screen, "Close")
        val state = viewModel.uiState.value
        // After the first close, scene 1 is the overlay while scene 0 stays active underneath,
        // blurred.
        assertEquals(listOf(0, 1, OverlayMode.Blurred), listOf(state.activeSceneIndex, state.overlaySceneIndex, state.overlayMode))
        ads.idleUntil { ads.views<WebView>(screen).isNotEmpty() }
        ads.idle(1100)
        ads.click(screen, "Close")
        assertEquals(FullscreenAdEvent.Dismiss(byUser = true), ads.events.last())
    }

    @Test
    fun aClickOnTheMediaOpensTheLinkInACustomTab() {
        // A single image scene that is also the last one.
        val viewModel = ads.viewModel(host, listOf(ads.image("img", last = true)))
        val screen = ads.show(host, viewModel).get()
        ads.idleUntil { displayed("img") }
        ads.click(screen, "Open ad")
        // A tap on the media starts an activity instead of showing a bubble, because the bubble is
        // off by default.
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals("https://example.org/click", opened.dataString)
        // The Custom Tabs session extra marks the intent as a custom tab launch rather than a
        // plain browser view.
        assertTrue(opened.hasExtra("android.support.customtabs.extra.SESSION"))
        assertTrue(ads.events.any { it is FullscreenAdEvent.Clicked && it.opened })
    }

    @Test
    fun theStoreButtonOpensAnIntentLinkAndTheSceneClosesOnReturn() {
        // An intent: URI whose embedded scheme is market.
        val store = "intent://details?id=x#Intent;scheme=market;end"
        val viewModel = ads.viewModel(host, listOf(ads.html("page", last = true, storeLink = store)))
        val screen = ads.show(host, viewModel).get()
        ads.idleUntil { ads.node(screen, "Shop") != null }
        ads.click(screen, "Shop")
        val opened = shadowOf(screen).nextStartedActivity
        // The intent: link is parsed, so the started intent carries the market: data and the
        // BROWSABLE category instead of the raw intent: string.
        assertEquals("market://details?id=x", opened.dataString)
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE))
        // Simulates the user coming back to the app after the store; the HTML scene then closes
        // itself and reports a user dismiss.
        viewModel.sceneViewModels[0].onAppForeground()
        assertEquals(FullscreenAdEvent.Dismiss(byUser = true), ads.events.last())
    }

    @Test
    fun aMediaTapShowsTheBubbleInsteadOfOpeningTheLink() {
        // With the bubble enabled, a media tap should show the bubble instead of leaving the app.
        val viewModel = ads.viewModel(host, listOf(ads.image("img", last = true, bubble = true)))
        val screen = ads.show(host, viewModel).get()
        ads.idleUntil { displayed("img") }
        // Sends a main-media click at position (10, 10) straight to the scene view model, without
        // going through the UI.
        viewModel.sceneViewModels[0].onClickThrough(io.adn.sdk.publisher.AdnClickElement.MainMedia, io.adn.sdk.internal.ui.common.model.ClickPosition(10f, 10f), true)
        ads.idle()
        // Nothing was started: the tap only opened the bubble.
        assertNull(shadowOf(screen).nextStartedActivity)
        ads.click(screen, "Install")
        // The bubble's Install button opens the same click-through URL.
        assertEquals("https://example.org/click", shadowOf(screen).nextStartedActivity.dataString)
    }

    @Test
    fun aVideoScenePlaysItsFileAndCanBeClosedOnceDone() {
        // A 30 second close delay keeps Close hidden until playback completes.
        val viewModel = ads.viewModel(host, listOf(ads.video("clip", last = true, delay = 30)))
        val screen = ads.show(host, viewModel).get()
        ads.idleUntil { ads.views<VideoView>(screen).isNotEmpty() }
        // Reads the shadow of the VideoView, whose listeners the test fires by hand because
        // Robolectric does not play media.
        val player = shadowOf(ads.views<VideoView>(screen).single())
        assertTrue(player.videoPath.contains("clip.mp4"))
        // Preparing the player is what makes the scene report Displayed.
        player.onPreparedListener.onPrepared(MediaPlayer())
        assertTrue(displayed("clip"))
        assertNull(ads.node(screen, "Close"))
        // Completion makes Close available well before the 30 second delay.
        player.onCompletionListener.onCompletion(MediaPlayer())
        ads.idle()
        ads.click(screen, "Close")
        assertEquals(FullscreenAdEvent.Dismiss(byUser = true), ads.events.last())
    }

    @Test
    fun aSceneWhoseAssetIsMissingReportsItAndCanBeClosedAtOnce() {
        // The server answers 404 for /missing.png, so this scene fails to load even though it has
        // a 30 second close delay.
        val viewModel = ads.viewModel(host, listOf(ads.image("gone", last = false, delay = 30, path = "/missing.png"), ads.image("img", last = true)))
        val screen = ads.show(host, viewModel).get()
        ads.idleUntil { ads.events.any { it is FullscreenAdEvent.SceneError } }
        // The failed download is reported as a SceneError that wraps AssetDownloadError.
        assertEquals(AdError.AssetDownloadError, (ads.events.first { it is FullscreenAdEvent.SceneError } as FullscreenAdEvent.SceneError).exception.error)
        ads.idle()
        // A failed scene can be closed at once, without waiting out its delay.
        ads.click(screen, "Close")
        ads.idleUntil { displayed("img") }
        assertEquals(1, viewModel.uiState.value.activeSceneIndex)
    }

    @Test
    fun aScreenGoneWithoutTheUserEndsTheAdOrComesBackWhenRestoreIsOn() {
        val restoring = ads.show(host, ads.viewModel(host, listOf(ads.image("a", last = true))), restore = true)
        // The screen goes away without a user close; with restore on, it starts a new
        // FullscreenAdActivity.
        restoring.pause().stop().destroy()
        assertEquals(FullscreenAdActivity::class.java.name, shadowOf(restoring.get()).nextStartedActivity.component!!.className)

        // Without restore, the same teardown ends the ad with a non-user dismiss.
        ads.show(host, ads.viewModel(host, listOf(ads.image("b", last = true)))).pause().stop().destroy()
        assertEquals(FullscreenAdEvent.Dismiss(byUser = false), ads.events.last())
    }
}
