/*
 * Builds fullscreen ad scenes whose files come from a local HTTP server, wires each scene's view
 * model, controller and shared state flow into the fullscreen view model, and records every event
 * it emits. It also launches the ad screen and drives Compose by hand: init installs a recomposer
 * factory tied to one BroadcastFrameClock, so recomposition only happens when idle sends a frame
 * and advances the main looper. Tests call image, html or video, then viewModel, then show, and
 * then idle, idleUntil, node or click. close has to run last, because the recomposer factory is
 * process-wide and must be reset before the next test.
 */
package io.adn.sdk

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.BroadcastFrameClock
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.WindowRecomposerFactory
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.sun.net.httpserver.HttpServer
import io.adn.sdk.internal.data.repository.FullscreenSceneLoader
import io.adn.sdk.internal.data.repository.SceneCloseMetricsCollector
import io.adn.sdk.internal.data.service.ExternalLinkNavigatorImpl
import io.adn.sdk.internal.domain.diagnostic.LogDiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.AdCloseConfig
import io.adn.sdk.internal.domain.model.ad.AdLink
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.DisplayMode
import io.adn.sdk.internal.domain.model.ad.FullscreenAdConfig
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEvent
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.FullscreenAdSceneConfig
import io.adn.sdk.internal.domain.model.ad.HtmlContent
import io.adn.sdk.internal.domain.model.ad.creativeAnalyticsType
import io.adn.sdk.internal.domain.tracking.AdVideoTracker
import io.adn.sdk.internal.domain.tracking.FullscreenAdTracker
import io.adn.sdk.internal.domain.usecase.PrepareFullscreenSceneAssetsUseCase
import io.adn.sdk.internal.ui.common.video.VideoPlayerFactory
import io.adn.sdk.internal.ui.fullscreen.FullscreenAdActivity
import io.adn.sdk.internal.ui.fullscreen.mapper.mapToActivityConfig
import io.adn.sdk.internal.ui.fullscreen.mapper.mapToFullscreenHtmlSceneUiState
import io.adn.sdk.internal.ui.fullscreen.mapper.mapToFullscreenImageSceneUiState
import io.adn.sdk.internal.ui.fullscreen.mapper.mapToFullscreenVideoSceneUiState
import io.adn.sdk.internal.ui.fullscreen.model.AdAssetUiState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenAdViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenHtmlSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenImageSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenSceneController
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenVideoSceneViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration

/**
 * Fullscreen ads for the tests and the example: a server on 127.0.0.1 with the ads' files, scenes pointing at it,
 * and the view model built as the SDK's view-model module builds it (mapper, shared state flow, one controller a
 * scene).
 */
@OptIn(androidx.compose.ui.InternalComposeUiApi::class)
internal class FullscreenAds : AutoCloseable {
    /**
     * The single frame clock shared by every recomposer; frames come only from idle.
     */
    private val frames = BroadcastFrameClock()
    /**
     * Every recomposer the factory made, kept so close can cancel them.
     */
    private val recomposers = mutableListOf<Recomposer>()

    init {
        // Robolectric keeps the main thread's Choreographer from test to test while its clock starts again, so the
        // screens recompose on frames that the tests send (in idle).
        WindowRecomposerPolicy.setFactory {
            // Main dispatcher plus the test clock, so frame-awaiting work suspends until
            // sendFrame.
            val context = Dispatchers.Main + frames
            // Each recomposer is recorded and started at once; runRecomposeAndApplyChanges keeps
            // waiting for frames until the recomposer is cancelled.
            Recomposer(context).also { recomposers += it; CoroutineScope(context).launch { it.runRecomposeAndApplyChanges() } }
        }
    }



    /**
     * Port 0 lets the system pick a free port, which base reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // The two images are drawables from the module's resources, the page is a small HTML
        // document, and the clip is 64 bytes counting 0 to 63.
        val files = mapOf(
            "/ad.png" to File("src/main/res/drawable/adn_ic_skip.png").readBytes(),
            "/icon.png" to File("src/main/res/drawable/adn_ic_close.png").readBytes(),
            "/page.html" to "<html><body><a href='https://example.org/shop'>Shop</a></body></html>".toByteArray(),
            "/clip.mp4" to ByteArray(64) { it.toByte() },
        )
        // A single handler serves every path; paths not in the map, such as the trackers and
        // /missing.png, get a 404 with length -1, which means no body.
        createContext("/") { exchange ->
            val body = files[exchange.requestURI.path]
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            // Closing the exchange finishes the response, both with and without a body.
            exchange.close()
        }
        // The server answers on its own thread, so scene downloads run alongside the test.
        start()
    }
    val base = "http://127.0.0.1:${server.address.port}"
    /**
     * Filled by the collector that viewModel launches, in emission order, so last() is the newest
     * event.
     */
    val events = mutableListOf<FullscreenAdEvent>()
    private val link = AdLink.Fullscreen("https://example.org/click", listOf("$base/click-tracker"))
    private val app = AdPromotedApp("$base/icon.png", "Shop", "A shop")

    /**
     * The delay is the close delay in seconds; the controller turns it into milliseconds for
     * metrics, so 2 becomes 2000.
     */
    fun image(id: String, last: Boolean, delay: Int = 0, path: String = "/ad.png", bubble: Boolean = false) =
        FullscreenAdScene.Image(
            id, base + path, last, link, app,
            FullscreenAdSceneConfig(
                AdCloseConfig(delay),
                io.adn.sdk.internal.domain.model.ad.AdBubbleConfig(enabled = bubble),
            ),
        )

    /**
     * The store link defaults to the shared click-through URL with no trackers; the close delay is
     * always 0 and the default mode is Push.
     */
    fun html(id: String, last: Boolean, storeLink: String = link.clickThroughUrl, mode: DisplayMode = DisplayMode.Push) =
        FullscreenAdScene.Html(
            id, HtmlContent.Downloadable("$base/page.html"), last, AdLink.Fullscreen(storeLink, emptyList()), app,
            FullscreenAdSceneConfig(AdCloseConfig(0), displayMode = mode),
        )

    /**
     * The video's close delay defaults to 5 seconds, and it sends start tracking to the local
     * server.
     */
    fun video(id: String, last: Boolean, delay: Int = 5) = FullscreenAdScene.Video(
        id, "$base/clip.mp4", false, last, link, null, FullscreenAdSceneConfig(AdCloseConfig(delay)), listOf("$base/start"),
    )

    /**
     * Builds the view model the way the SDK does, with one asset use case, cached under
     * cacheDir/adn, and one reporter shared by all scenes.
     */
    fun viewModel(activity: Activity, scenes: List<FullscreenAdScene>): FullscreenAdViewModel {
        val useCase = PrepareFullscreenSceneAssetsUseCase(FullscreenSceneLoader(File(activity.cacheDir, "adn")))
        val reporter = LogDiagnosticReporter()
        // The controller gets the same MutableStateFlow as the scene view model, so both read and
        // write one scene state.
        fun <T : AdAssetUiState> controller(scene: FullscreenAdScene, state: MutableStateFlow<FullscreenAdSceneUiState<T>>) =
            FullscreenSceneController(
                scene, useCase, reporter, state,
                SceneCloseMetricsCollector(scene.id, scene.creativeAnalyticsType(), scene.config.closeConfig.delay * 1000L),
            )
        // Scene view models come out in scene order, so sceneViewModels[i] belongs to scenes[i].
        val sceneViewModels = scenes.map { scene ->
            when (scene) {
                is FullscreenAdScene.Html -> MutableStateFlow(mapToFullscreenHtmlSceneUiState(scene)).let {
                    FullscreenHtmlSceneViewModel(scene, useCase, controller(scene, it), it)
                }
                is FullscreenAdScene.Image -> MutableStateFlow(mapToFullscreenImageSceneUiState(scene)).let {
                    FullscreenImageSceneViewModel(controller(scene, it), it)
                }
                is FullscreenAdScene.Video -> MutableStateFlow(mapToFullscreenVideoSceneUiState(scene)).let {
                    FullscreenVideoSceneViewModel(
                        scene, VideoPlayerFactory(), AdVideoTracker(scene.url, scene.tracking), controller(scene, it), it,
                    )
                }
            }
        }
        val ad = FullscreenAdEntity(scenes, listOf("$base/impression"), FullscreenAdConfig(true, false, null))
        // The Unconfined scope starts collecting inside this call, so no event emitted after
        // viewModel returns is missed; this scope is never cancelled.
        return FullscreenAdViewModel(ad, sceneViewModels, ExternalLinkNavigatorImpl(activity), reporter, FullscreenAdTracker())
            .also { viewModel -> CoroutineScope(Dispatchers.Unconfined).launch { viewModel.adEvent.collect { events += it } } }
    }

    /** Launches the ad from [host] as the SDK does, and starts the screen that it asked for. */
    fun show(host: Activity, viewModel: FullscreenAdViewModel, restore: Boolean = false): ActivityController<FullscreenAdActivity> {
        // The restore flag is the only setting of the launch config that a test can change.
        val config = mapToActivityConfig(host, FullscreenAdConfig(true, restore, null))
        // launch is suspending; Unconfined runs it on this thread until its first suspension.
        CoroutineScope(Dispatchers.Unconfined).launch { FullscreenAdActivity.launch(host, viewModel, config) }
        // The do-while body runs once even for 0 ms, which lets the host's queued start of the ad
        // screen happen.
        idle(0)
        // Builds the screen from the intent that the host started, runs setup to reach resumed,
        // and records it for close.
        return Robolectric.buildActivity(FullscreenAdActivity::class.java, shadowOf(host).nextStartedActivity).setup()
            .also { screens += it }
    }

    private val screens = mutableListOf<ActivityController<FullscreenAdActivity>>()

    /**
     * Advances in 16 ms slices, with one frame for each slice; for example, idle(100) runs six
     * slices of 16 ms and a last one of 4 ms.
     */
    fun idle(millis: Long = 100) {
        // Compose applies state written off its frames through a dispatcher bound to the first test's main looper.
        var left = millis
        do {
            // Publishes snapshot state written outside composition, so the recomposers see it on
            // the next frame.
            Snapshot.sendApplyNotifications()
            // Frame times are in nanoseconds, taken from the looper clock in milliseconds.
            frames.sendFrame(SystemClock.uptimeMillis() * 1_000_000)
            // Moves Robolectric's main clock forward, running delayed tasks that come due, such as
            // close-delay timers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 16)))
            left -= 16
        } while (left > 0)
    }

    /** Lets the loads (on other threads) finish and the screen recompose until [done]. */
    fun idleUntil(done: () -> Boolean) {
        // Up to 100 rounds, each with 20 ms of real sleep for background loads plus 100 ms of
        // looper time.
        repeat(100) {
            if (done()) return
            Thread.sleep(20)
            idle()
        }
        // Fails with IllegalStateException listing the events so far if the condition never held.
        check(done()) { "timed out; events $events " }
    }

    /**
     * Finds the first Compose root by depth-first search from the decor view and lists its
     * unmerged semantics nodes; the result is empty when no Compose root is found.
     */
    fun nodes(activity: Activity): List<SemanticsNode> {
        fun find(view: View): RootForTest? = view as? RootForTest
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return find(activity.window.decorView)?.semanticsOwner?.getAllSemanticsNodes(mergingEnabled = false).orEmpty()
    }

    /** The element with this description, text or click label; the top one where several are shown. */
    fun node(activity: Activity, label: String): SemanticsNode? = nodes(activity).lastOrNull { node ->
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(label) == true ||
            node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true ||
            node.config.getOrNull(SemanticsActions.OnClick)?.label == label
    }

    /** Clicks the element as a tap would, through the click action of it or the nearest clickable around it. */
    fun click(activity: Activity, label: String) {
        // Starts at the matching node and walks up to the nearest ancestor with a click action, as
        // a tap on that text would.
        var node = node(activity, label)
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        // Fails with "no label" when nothing matches; the action's lambda is checked too, because
        // it can be null.
        checkNotNull(checkNotNull(node) { "no $label" }.config[SemanticsActions.OnClick].action).invoke()
        // One idle call lets the click's state changes recompose before the test reads the screen.
        idle()
    }

    inline fun <reified V : View> views(activity: Activity): List<V> = allViews(activity.window.decorView).filterIsInstance<V>()

    /**
     * A pre-order list of the view and all its descendants.
     */
    fun allViews(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { allViews(group.getChildAt(it)) } }.orEmpty())

    /**
     * Resets the factory first, so teardown creates no new test recomposers; then destroys screens
     * a test left alive, cancels the recomposers and stops the server without delay.
     */
    override fun close() {
        WindowRecomposerPolicy.setFactory(WindowRecomposerFactory.LifecycleAware)
        screens.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        recomposers.forEach { it.cancel() }
        server.stop(0)
    }
}
