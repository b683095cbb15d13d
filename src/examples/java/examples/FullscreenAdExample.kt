package examples

import android.app.Activity
import android.webkit.WebView
import io.adn.sdk.FullscreenAds
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEvent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The SDK's part of a fullscreen ad of two scenes, an image then an HTML page: launches the ad screen, clicks the
 * image, closes both scenes as a user would, and prints the events that came back.
 */
@RunWith(RobolectricTestRunner::class)
class FullscreenAdExample {
    @Test
    fun run() = FullscreenAds().use { ads ->
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val viewModel = ads.viewModel(host, listOf(ads.image("image", last = false, delay = 1), ads.html("page", last = true)))
        val screen = ads.show(host, viewModel).get()
        ads.idleUntil { FullscreenAdEvent.Displayed("image") in ads.events }
        println("[adn] showing scene ${viewModel.uiState.value.activeSceneIndex}")
        ads.click(screen, "Open ad")
        println("[adn] the click opened ${shadowOf(screen).nextStartedActivity?.dataString}")
        ads.idle(1100)
        ads.click(screen, "Close")
        ads.idleUntil { ads.views<WebView>(screen).isNotEmpty() }
        val web = ads.views<WebView>(screen).single()
        println("[adn] showing scene ${viewModel.uiState.value.activeSceneIndex}: ${shadowOf(web).lastLoadedUrl}")
        // Robolectric's web view loads nothing: it is told the page has loaded, as a device's would.
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        ads.idle(1100)
        ads.click(screen, "Close")
        ads.events.forEach { println("[adn] event $it") }
        println("[adn] screen finishing: ${screen.isFinishing}")
    }
}
