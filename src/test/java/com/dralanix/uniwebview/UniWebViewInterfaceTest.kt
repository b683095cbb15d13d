/*
 * Robolectric tests of UniWebViewInterface's per-name calls: making, showing, hiding and removing
 * frames, loading pages, running JavaScript, layout, settings and request handling. Each call
 * names a container that init registered; tests then check the container, its web view through
 * Robolectric shadows, and the messages logged under the "UnityPlayer" tag. Some setters take no
 * name and change every later web view, so tests set them back. Posted UI work runs only when the
 * main looper is idled.
 */
package com.dralanix.uniwebview

import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewDatabase
import android.widget.FrameLayout
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UniWebViewInterfaceTest {
    private lateinit var game: Activity

    @Before
    fun startGame() {
        // setup() leaves the activity resumed, ready to host frames.
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        UnityPlayer.currentActivity = game
    }

    /** What the game was sent, as (method, payload). */
    private fun sent(): List<Pair<String, JSONObject>> = ShadowLog.getLogsForTag("UnityPlayer").map {
        // The method is the text between the first "." and the first "(": "L.PageFinished({...})"
        // gives "PageFinished".
        val method = it.msg.substringBefore("(").substringAfter(".")
        method to JSONObject(it.msg.substringAfter("(").removeSuffix(")"))
    }

    private fun sent(method: String) = sent().filter { it.first == method }.map { it.second }

    private fun create(name: String): UniWebViewContainer {
        // The frame is at left 10, top 20, 300 wide and 400 high; it isn't shown, so it stays
        // invisible.
        UniWebViewInterface.init(name, 10, 20, 300, 400)
        return UniWebViewContainer.named(name)!!
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Dispatches an ACTION_DOWN at (5, 5) and returns whether the layout consumed it.
     */
    private fun touch(container: UniWebViewContainer) =
        container.layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))

    @Test
    fun createFrameShowHideAndRemove() {
        val container = create("j1")
        val params = container.layout.layoutParams as FrameLayout.LayoutParams
        assertEquals(listOf(10, 20, 300, 400), listOf(params.leftMargin, params.topMargin, params.width, params.height))
        assertNotNull(container.layout.parent)
        assertEquals(View.INVISIBLE, container.layout.visibility)

        // Without animation the show finishes at once, and its identifier is both returned and
        // sent.
        assertEquals("in", UniWebViewInterface.show("j1", false, 0, 0f, "in"))
        assertEquals(View.VISIBLE, container.layout.visibility)
        assertEquals("in", sent("ShowTransitionFinished").single().getString("identifier"))

        // With animation the finish event waits for the transition.
        assertEquals("out", UniWebViewInterface.hide("j1", true, 3, 0.3f, "out"))
        assertTrue(sent("HideTransitionFinished").isEmpty())
        // 500 ms covers the 0.3 transition, after which the frame is hidden and the event sent.
        idle(500)
        assertEquals(View.INVISIBLE, container.layout.visibility)
        assertEquals("j1", sent("HideTransitionFinished").single().getString("name"))

        // Destroy unregisters the name and detaches the layout from its parent.
        UniWebViewInterface.destroy("j1")
        assertNull(UniWebViewContainer.named("j1"))
        assertNull(container.layout.parent)
    }

    @Test
    fun loadNavigateAndHearPageFinished() {
        val webView = create("j2").webView
        val shadow = shadowOf(webView)
        // The shadow now calls the client's page callbacks on each load, which is what produces
        // PageFinished.
        shadow.performSuccessfulPageLoadClientCallbacks()
        UniWebViewInterface.setHeaderField("j2", "X-Game", "1")
        UniWebViewInterface.load("j2", "https://example.com/a")
        assertEquals("https://example.com/a", UniWebViewInterface.getUrl("j2"))
        // The header set earlier travels with the load.
        assertEquals(mapOf("X-Game" to "1"), shadow.lastAdditionalHttpHeaders)
        // PageFinished is sent through posted work, so idling runs it.
        idle(0)
        assertEquals("https://example.com/a", sent("PageFinished").last().getString("data"))

        UniWebViewInterface.loadHTMLString("j2", "<p>hi</p>", "https://example.com/")
        assertEquals("<p>hi</p>", shadow.lastLoadDataWithBaseURL.data)
        assertEquals("https://example.com/", shadow.lastLoadDataWithBaseURL.baseUrl)

        UniWebViewInterface.reload("j2")
        // Stop makes no assertion; only the reload count is checked.
        UniWebViewInterface.stop("j2")
        assertEquals(1, shadow.reloadInvocations)
        shadow.pushEntryToHistory("https://example.com/a")
        shadow.pushEntryToHistory("https://example.com/c")
        assertTrue(UniWebViewInterface.canGoBack("j2"))
        UniWebViewInterface.goBack("j2")
        UniWebViewInterface.goForward("j2")
        assertEquals(listOf(1, 1), listOf(shadow.goBackInvocations, shadow.goForwardInvocations))

        // Calling the client directly shows PageStarted reporting the started URL.
        webView.webViewClient.onPageStarted(webView, "https://example.com/b", null)
        assertEquals("https://example.com/b", sent("PageStarted").last().getString("data"))
    }

    @Test
    fun javaScriptResultsReachTheGameUnderTheirNames() {
        val shadow = shadowOf(create("j3").webView)
        UniWebViewInterface.evaluateJavaScript("j3", "1 + 2", "sum")
        assertEquals("1 + 2", shadow.lastEvaluatedJavascript)
        // Delivering the engine's result "3" sends EvalJavaScriptFinished with the view's name,
        // the caller's identifier and the value.
        shadow.lastEvaluatedJavascriptCallback.onReceiveValue("3")
        val result = sent("EvalJavaScriptFinished").single()
        assertEquals(listOf("j3", "sum", "3"), listOf(result.getString("name"), result.getString("identifier"), result.getString("data")))

        UniWebViewInterface.addJavaScript("j3", "greet", "function greet() {}")
        assertEquals("function greet() {}", shadow.lastEvaluatedJavascript)
        // addJavaScript evaluates the source too, and its callback sends AddJavaScriptFinished
        // under the given name.
        shadow.lastEvaluatedJavascriptCallback.onReceiveValue("null")
        assertEquals("greet", sent("AddJavaScriptFinished").single().getString("identifier"))
    }

    @Test
    fun layoutAndSettingsChangeTheWebViewOrItsContainer() {
        val container = create("j4")
        val webView = container.webView
        UniWebViewInterface.setPosition("j4", 5, 6)
        UniWebViewInterface.setSize("j4", 50, 60)
        var params = container.layout.layoutParams as FrameLayout.LayoutParams
        assertEquals(listOf(5, 6, 50, 60), listOf(params.leftMargin, params.topMargin, params.width, params.height))
        // Animates to (100, 200) at 150 by 160 over 0.2 with no delay; idling 400 ms lets it end
        // on those values.
        assertTrue(UniWebViewInterface.animateTo("j4", 100, 200, 150, 160, 0.2f, 0f, "linear"))
        idle(400)
        params = container.layout.layoutParams as FrameLayout.LayoutParams
        assertEquals(listOf(100, 200, 150, 160), listOf(params.leftMargin, params.topMargin, params.width, params.height))

        UniWebViewInterface.setAlpha("j4", 0.5f)
        // Alpha goes to the whole layout and is read back from it.
        assertEquals(0.5f, UniWebViewInterface.getAlpha("j4"), 0f)
        assertEquals(0.5f, container.layout.alpha, 0f)
        // Red, green, blue and alpha in 0 to 1: (1, 0, 0, 1) gives 0xFFFF0000.
        UniWebViewInterface.setBackgroundColor("j4", 1f, 0f, 0f, 1f)
        assertEquals(0xFFFF0000.toInt(), shadowOf(webView).backgroundColor)

        UniWebViewInterface.setHorizontalScrollBarEnabled("j4", false)
        UniWebViewInterface.setVerticalScrollBarEnabled("j4", false)
        UniWebViewInterface.setOverScrollMode("j4", false)
        assertFalse(webView.isHorizontalScrollBarEnabled || webView.isVerticalScrollBarEnabled)
        assertEquals(View.OVER_SCROLL_NEVER, webView.overScrollMode)

        UniWebViewInterface.setBuiltInZoomControls("j4", true)
        UniWebViewInterface.setTextZoom("j4", 150)
        UniWebViewInterface.setDefaultFontSize("j4", 20)
        UniWebViewInterface.setUseWideViewPort("j4", true)
        UniWebViewInterface.setLoadWithOverviewMode("j4", true)
        UniWebViewInterface.setAllowFileAccess("j4", false)
        val settings = webView.settings
        assertTrue(settings.builtInZoomControls && settings.useWideViewPort && settings.loadWithOverviewMode)
        assertEquals(listOf(150, 20), listOf(settings.textZoom, settings.defaultFontSize))
        assertFalse(settings.allowFileAccess)

        // These two take no name and apply to web views made later, here j4b.
        UniWebViewInterface.setJavaScriptEnabled(false)
        UniWebViewInterface.setAllowAutoPlay(true)
        val later = create("j4b").webView.settings
        assertFalse(later.javaScriptEnabled)
        assertFalse(later.mediaPlaybackRequiresUserGesture)
        // Set back so later tests in the same process don't inherit them.
        UniWebViewInterface.setJavaScriptEnabled(true)
        UniWebViewInterface.setAllowAutoPlay(false)

        val transport = webView.WebViewTransport()
        val opening = Message.obtain(Handler(Looper.getMainLooper()), 0, transport)
        // Until allowed, a script asking for a new window is refused.
        assertFalse(webView._webChromeClient.onCreateWindow(webView, false, true, opening))
        UniWebViewInterface.setAllowJavaScriptOpeningNewWindow("j4", true)
        assertTrue(webView._webChromeClient.onCreateWindow(webView, false, true, opening))
        // When allowed, the new web view is handed back through the transport.
        assertNotNull(transport.webView)
        // The opened window counts as a back step, and going back closes it.
        assertTrue(UniWebViewInterface.canGoBack("j4"))
        UniWebViewInterface.goBack("j4")
        assertFalse(UniWebViewInterface.canGoBack("j4"))

        UniWebViewInterface.show("j4", false, 0, 0f, null)
        UniWebViewInterface.setUserInteractionEnabled("j4", false)
        // With interaction off the touch isn't consumed.
        assertFalse(touch(container))
        UniWebViewInterface.setUserInteractionEnabled("j4", true)
        UniWebViewInterface.setBackgroundColor("j4", 0f, 0f, 0f, 0f)
        UniWebViewInterface.setTransparencyClickingThroughEnabled("j4", true)
        // A fully transparent background with click-through on lets the touch pass, even with
        // interaction on.
        assertFalse(touch(container))
    }

    @Test
    fun requestsFollowSchemesDomainsHeadersAndAgents() {
        val webView = create("j5").webView
        val client = webView.webViewClient
        UniWebViewInterface.addUrlScheme("j5", "game")
        // A URL with a registered scheme is held back from loading and sent to the game as
        // MessageReceived.
        assertTrue(client.shouldOverrideUrlLoading(webView, pageRequest("game://score?value=3")))
        assertEquals("game://score?value=3", sent("MessageReceived").single().getString("data"))
        UniWebViewInterface.removeUrlScheme("j5", "game")
        assertFalse(client.shouldOverrideUrlLoading(webView, pageRequest("game://score")))

        var outcome = ""
        val handler = object : SslErrorHandler() {
            override fun proceed() { outcome = "proceed" }
            override fun cancel() { outcome = "cancel" }
        }
        val sslError = SslError(SslError.SSL_UNTRUSTED, null as android.net.http.SslCertificate?, "https://self.test/page")
        client.onReceivedSslError(webView, handler, sslError)
        // By default an SSL error cancels the load and reports resultCode -1202.
        assertEquals("cancel", outcome)
        assertEquals("-1202", sent("PageErrorReceived").single().getString("resultCode"))
        // The exception is matched against the error URL's host, self.test.
        UniWebViewInterface.addSslExceptionDomain("j5", "self.test")
        client.onReceivedSslError(webView, handler, sslError)
        assertEquals("proceed", outcome)

        val permission = object : PermissionRequest() {
            override fun getOrigin() = Uri.parse("https://cam.test/")
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<String>) { outcome = "grant" }
            override fun deny() { outcome = "deny" }
        }
        webView._webChromeClient.onPermissionRequest(permission)
        // Camera capture is denied unless the origin's domain is trusted.
        assertEquals("deny", outcome)
        UniWebViewInterface.addPermissionTrustDomain("j5", "cam.test")
        webView._webChromeClient.onPermissionRequest(permission)
        assertEquals("grant", outcome)

        UniWebViewInterface.prepare()
        // prepare stores the device's default user agent, which new web views then report.
        assertEquals(WebSettings.getDefaultUserAgent(game), UniWebView.defaultUserAgent)
        assertEquals(UniWebView.defaultUserAgent, UniWebViewInterface.getUserAgent("j5b".also { create(it) }))
        UniWebViewInterface.setUserAgent("j5", "GameAgent/1")
        assertEquals("GameAgent/1", UniWebViewInterface.getUserAgent("j5"))

        UniWebViewInterface.setCacheMode("j5", 3)
        // setCacheMode(3) yields LOAD_CACHE_ONLY.
        assertEquals(WebSettings.LOAD_CACHE_ONLY, webView.settings.cacheMode)
        UniWebViewInterface.clearCache("j5")
        assertTrue(shadowOf(webView).wasClearCacheCalled())

        val database = WebViewDatabase.getInstance(game)
        database.setHttpAuthUsernamePassword("self.test", "game", "ana", "secret")
        UniWebViewInterface.clearHttpAuthUsernamePassword("self.test", "game")
        // Clearing drops the credentials saved for that host and realm.
        assertNull(database.getHttpAuthUsernamePassword("self.test", "game")?.firstOrNull())

        val console = ConsoleMessage("hello", "page.js", 3, ConsoleMessage.MessageLevel.LOG)
        // Until forwarding is on, console messages are left to the engine.
        assertFalse(webView._webChromeClient.onConsoleMessage(console))
        UniWebViewInterface.setForwardWebConsoleToNativeOutput(true)
        assertTrue(webView._webChromeClient.onConsoleMessage(console))
        // Forwarded messages are logged as "source:line message" under UniWebViewConsole.
        assertEquals("page.js:3 hello", ShadowLog.getLogsForTag("UniWebViewConsole").single().msg)
        // Set back so later tests see the console unforwarded.
        UniWebViewInterface.setForwardWebConsoleToNativeOutput(false)
    }

    @Test
    fun webViewSupportFollowsTheDevice() {
        // Support follows the package manager's FEATURE_WEBVIEW flag.
        shadowOf(game.packageManager).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true)
        assertTrue(UniWebViewInterface.isWebViewSupported())
        shadowOf(game.packageManager).setSystemFeature(PackageManager.FEATURE_WEBVIEW, false)
        assertFalse(UniWebViewInterface.isWebViewSupported())
    }

    @Test
    fun unknownNamesAndAMissingGameChangeNothing() {
        // A load for an unknown name does nothing, and getters return null, 0 or "".
        UniWebViewInterface.load("nobody", "https://example.com/")
        assertNull(UniWebViewInterface.getUrl("nobody"))
        assertEquals(0f, UniWebViewInterface.getAlpha("nobody"), 0f)
        assertEquals("", UniWebViewInterface.show("nobody", false, 0, 0f, "x"))
        // Each miss is logged under Logger.TAG.
        assertTrue(ShadowLog.getLogsForTag(Logger.TAG).any { it.msg == "No web view named nobody." })

        // With no activity, init has nowhere to put a frame and registers none; @Before sets it
        // again for the next test.
        UnityPlayer.currentActivity = null
        UniWebViewInterface.init("orphan", 0, 0, 10, 10)
        assertNull(UniWebViewContainer.named("orphan"))
    }

    @Test
    fun gettersFromTheGameThreadWaitForTheUiThread() {
        create("j7")
        UniWebViewInterface.setAlpha("j7", 0.25f)
        var alpha = -1f
        // A getter called off the UI thread waits for its answer from the main looper.
        val gameThread = Thread { alpha = UniWebViewInterface.getAlpha("j7") }
        gameThread.start()
        val end = SystemClock.uptimeMillis() + 5000
        // The main looper runs the getter's posted task only when this thread idles it, so it is
        // pumped, for at most 5 seconds, until the game thread ends.
        while (gameThread.isAlive && SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        gameThread.join()
        assertEquals(0.25f, alpha, 0f)
    }
}
