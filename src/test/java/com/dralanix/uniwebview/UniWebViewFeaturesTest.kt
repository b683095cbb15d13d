/*
 * Robolectric tests that drive UniWebViewInterface through its static calls, with a resumed
 * Activity set as UnityPlayer.currentActivity. Messages to the game are read back from the
 * "UnityPlayer" log tag, where each is a line of the form "LISTENER.Method(json)". Posted work
 * runs only when a test idles the main looper, so some checks come after idle. The activity
 * controller lets tests pause and resume the game, which the custom-tab features treat as the
 * player coming back. The native channel is static, so it is cleared after each test.
 */
package com.dralanix.uniwebview

import android.app.Activity
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.WebView
import android.widget.EditText
import androidx.browser.customtabs.CustomTabsIntent
import com.android.internal.view.menu.ContextMenuBuilder
import com.android.internal.view.menu.MenuItemImpl
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWebView
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UniWebViewFeaturesTest {
    /**
     * Kept so that comeBack can pause and resume the same activity.
     */
    private lateinit var controller: ActivityController<Activity>
    private lateinit var game: Activity

    @Before
    fun startGame() {
        // setup() moves the activity through create, start and resume, so a later pause and resume
        // is a real return to it.
        controller = Robolectric.buildActivity(Activity::class.java).setup()
        game = controller.get()
        // The interface finds the activity to host its views here; with it null, init creates no
        // web view (see UniWebViewInterfaceTest).
        UnityPlayer.currentActivity = game
    }

    @After
    fun dropChannel() {
        // A channel registered by a test would otherwise stay for the next tests; its replies map
        // throws for any method it doesn't hold.
        UniWebViewInterface.nativeChannel = null
    }

    /**
     * Keeps the messages for one method and strips them to their argument:
     * "LISTENER.PageFinished({...})" gives "{...}".
     */
    private fun sent(method: String) = ShadowLog.getLogsForTag("UnityPlayer")
        .filter { it.msg.startsWith("${DefaultMessageSender.LISTENER}.$method(") }
        .map { it.msg.substringAfter("(").removeSuffix(")") }

    /**
     * Each argument must be a JSON object, or JSONObject throws and fails the test.
     */
    private fun payloads(method: String) = sent(method).map { JSONObject(it) }

    /**
     * Makes a 200 by 300 frame at the origin and shows it without animation, then idles 50 ms so
     * the posted UI work runs; the !! fails at once if no container was made.
     */
    private fun create(name: String): UniWebViewContainer {
        UniWebViewInterface.init(name, 0, 0, 200, 300)
        UniWebViewInterface.show(name, false, 0, 0f, null)
        idle(50)
        return UniWebViewContainer.named(name)!!
    }

    /**
     * Advances the paused main looper's clock by millis and runs every task that falls due.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Simulates the player returning from another activity; the intent is set before resume so the
     * resume-time handling sees it. By default the current intent is kept, so nothing new arrives.
     */
    private fun comeBack(intent: Intent = game.intent) {
        controller.pause()
        game.intent = intent
        controller.resume()
    }

    @Test
    fun embeddedToolbarShowsAsSetAndItsButtonsAct() {
        // The embedded toolbar starts hidden.
        val container = create("t1")
        val toolbar = container.toolbar
        assertEquals(View.GONE, toolbar.visibility)
        UniWebViewInterface.setEmbeddedToolbarShow("t1", true)
        UniWebViewInterface.setEmbeddedToolbarOnTop("t1", false)
        UniWebViewInterface.setEmbeddedToolbarTitle("t1", "Shop")
        UniWebViewInterface.setEmbeddedToolbarDoneButtonText("t1", "Close")
        UniWebViewInterface.setEmbeddedToolbarGoBackButtonText("t1", "Back")
        UniWebViewInterface.setEmbeddedToolbarGoForwardButtonText("t1", "Next")
        // Colors are red, green, blue and alpha in 0 to 1: (0, 0, 1, 1) becomes 0xFF0000FF.
        UniWebViewInterface.setEmbeddedToolbarBackgroundColor("t1", 0f, 0f, 1f, 1f)
        UniWebViewInterface.setEmbeddedToolbarButtonTextColor("t1", 1f, 1f, 1f, 1f)
        UniWebViewInterface.setEmbeddedToolbarTitleTextColor("t1", 1f, 1f, 0f, 1f)
        assertEquals(View.VISIBLE, toolbar.visibility)
        // With OnTop false the toolbar is the layout's second child, at index 1.
        assertEquals(1, container.layout.indexOfChild(toolbar))
        assertEquals(listOf("Shop", "Close", "Back", "Next"),
            listOf(toolbar.titleView, toolbar.doneButton, toolbar.goBackButton, toolbar.goForwardButton).map { it.text.toString() })
        assertEquals(0xFF0000FF.toInt(), (toolbar.background as android.graphics.drawable.ColorDrawable).color)
        assertEquals(0xFFFFFFFF.toInt(), toolbar.doneButton.currentTextColor)
        assertEquals(0xFFFFFF00.toInt(), toolbar.titleView.currentTextColor)
        UniWebViewInterface.setEmbeddedToolbarNavigationButtonsShow("t1", false)
        // Hiding the navigation buttons hides the back button.
        assertEquals(View.GONE, toolbar.goBackButton.visibility)

        val shadow = shadowOf(container.webView)
        // Two history entries give the back button something to act on.
        shadow.pushEntryToHistory("https://example.com/1")
        shadow.pushEntryToHistory("https://example.com/2")
        toolbar.goBackButton.performClick()
        toolbar.goForwardButton.performClick()
        // Each click reaches the web view once.
        assertEquals(listOf(1, 1), listOf(shadow.goBackInvocations, shadow.goForwardInvocations))
        toolbar.doneButton.performClick()
        // The done button sends WebViewDone carrying the view's name.
        assertEquals("t1", payloads("WebViewDone").single().getString("name"))
    }

    @Test
    fun loadingSpinnerShowsDismissesAndFollowsPageLoads() {
        val webView = create("t2").webView
        UniWebViewInterface.setSpinnerText("t2", "Wait")
        UniWebViewInterface.showSpinner("t2")
        val spinner = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(spinner.isShowing)
        assertEquals("Wait", shadowOf(spinner).message.toString())
        // Without setShowSpinnerWhileLoading, a finished page leaves a spinner shown by hand.
        webView.webViewClient.onPageFinished(webView, "https://example.com/")
        assertTrue(spinner.isShowing)
        UniWebViewInterface.hideSpinner("t2")
        assertFalse(spinner.isShowing)

        UniWebViewInterface.setShowSpinnerWhileLoading("t2", true)
        // With it, a page start shows the spinner and the page finish dismisses it; the same
        // ProgressDialog instance is reused.
        webView.webViewClient.onPageStarted(webView, "https://example.com/", null)
        assertTrue(spinner.isShowing)
        webView.webViewClient.onPageFinished(webView, "https://example.com/")
        assertFalse(spinner.isShowing)

        UniWebViewInterface.setAllowUserDismissSpinnerByGesture("t2", false)
        UniWebViewInterface.showSpinner("t2")
        // With gestures disallowed the spinner can't be cancelled.
        assertFalse(shadowOf(spinner).isCancelable)
        UniWebViewInterface.setAllowUserDismissSpinnerByGesture("t2", true)
        UniWebViewInterface.showSpinner("t2")
        // Once allowed, cancel dismisses it.
        spinner.cancel()
        assertFalse(spinner.isShowing)
    }

    @Test
    fun snapshotsReachTheGameAsFiles() {
        create("t3")
        UniWebViewInterface.captureSnapshot("t3", "shot.png")
        // The snapshot is written to a file whose path arrives in data; a non-empty file means
        // something was drawn.
        val path = payloads("CaptureSnapshotFinished").single().getString("data")
        assertTrue(path, File(path).length() > 0)
        // The region's 5000 exceeds both sides of the 200 by 300 frame, so the next capture
        // reports resultCode -1.
        UniWebViewInterface.snapshotForNext("t3", 0, 0, 5000, 10)
        UniWebViewInterface.captureSnapshot("t3", "part.png")
        assertEquals("-1", payloads("CaptureSnapshotFinished").last().getString("resultCode"))

        val rendering = File(game.cacheDir, "render.png")
        UniWebViewInterface.startSnapshotForRendering("t3", rendering.path)
        // Rendering snapshots are written on a schedule, so time has to pass before the first file
        // exists.
        idle(150)
        assertTrue(rendering.exists())
        UniWebViewInterface.stopSnapshotForRendering("t3")
        rendering.delete()
        // After stop, a deleted file isn't written again within 300 ms.
        idle(300)
        assertFalse(rendering.exists())
        // Print makes no assertion; the test only needs it not to throw.
        UniWebViewInterface.print("t3")
    }

    @Test
    fun downloadsReachTheGame() {
        val webView = create("t4").webView
        val listener = shadowOf(webView).downloadListener
        // A plain URL download reports the last path segment, "pack.zip", and enqueues one
        // DownloadManager request.
        listener.onDownloadStart("https://example.com/files/pack.zip", "Agent", null, "application/zip", 10)
        assertEquals("pack.zip", payloads("FileDownloadStarted").single().getString("data"))
        val downloads = game.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        assertEquals(1, shadowOf(downloads).requestCount)

        // A data URL without a comma can't be split into header and body, so the download finishes
        // with resultCode -1.
        listener.onDownloadStart("data:nocomma", "Agent", null, null, 0)
        assertEquals("-1", payloads("FileDownloadFinished").single().getString("resultCode"))

        // With this on, a long press on an image offers a download item in the context menu.
        UniWebViewInterface.setDownloadEventForContextMenuEnabled("t4", true)
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "data:text/plain;base64,aGk="))
        val menu = ContextMenuBuilder(game)
        webView.createContextMenu(menu)
        (menu.getItem(0) as MenuItemImpl).invoke()
        // The first menu item saves the data URL's body to a file whose path comes back in data.
        assertEquals("hi", File(payloads("FileDownloadFinished").last().getString("data")).readText())

        UniWebViewInterface.setAllowUserEditFileNameBeforeDownloading("t4", true)
        listener.onDownloadStart("data:text/plain,note", "Agent", null, null, 4)
        // With name editing on, the download first opens a dialog whose view is the EditText for
        // the file name.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(dialog).view as EditText).setText("renamed.txt")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The confirmed download is posted, so idling runs it before the check.
        idle(0)
        assertEquals("renamed.txt", payloads("FileDownloadStarted").last().getString("data"))
    }

    @Test
    fun safeBrowsingOpensACustomTabAndReportsItsClosing() {
        // Showing a name with no init starts nothing; otherwise the tab read below would be that
        // activity.
        UniWebViewInterface.safeBrowsingShow("unknown")
        UniWebViewInterface.safeBrowsingInit("sb", "https://example.com/help")
        // Red, green and blue in 0 to 1 become an opaque color: (1, 0, 0) gives 0xFFFF0000.
        UniWebViewInterface.safeBrowsingSetToolbarColor("sb", 1f, 0f, 0f)
        UniWebViewInterface.safeBrowsingShow("sb")
        val tab = shadowOf(game).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertEquals("https://example.com/help", tab.dataString)
        // The custom-tab intent carries a session extra.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION))
        assertEquals(0xFFFF0000.toInt(), tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0))
        // The return to the game is read as the tab closing, which sends SafeBrowsingFinished.
        comeBack()
        assertEquals("sb", payloads("SafeBrowsingFinished").single().getString("name"))
    }

    @Test
    fun authenticationSessionReportsTheRedirectOrItsError() {
        // The second argument is the callback scheme; the redirect below uses it.
        UniWebViewInterface.authenticationInit("https://auth.example/login", "game", "s1")
        UniWebViewInterface.authenticationSetPrivateMode("s1", true)
        UniWebViewInterface.authenticationStart("s1")
        val tab = shadowOf(game).nextStartedActivity
        assertEquals("https://auth.example/login", tab.dataString)
        // Private mode asks the browser for ephemeral browsing.
        assertTrue(tab.getBooleanExtra(UniWebViewAuthenticationSession.EXTRA_ENABLE_EPHEMERAL_BROWSING, false))
        // Returning with an intent whose URI uses the scheme finishes s1 with the full redirect
        // URI.
        comeBack(Intent(Intent.ACTION_VIEW, Uri.parse("game://done?code=42")))
        assertEquals("game://done?code=42", payloads("AuthenticationFinished").single().getString("data"))

        // The player cancels a second session: the game comes back with the first session's intent.
        UniWebViewInterface.authenticationInit("https://auth.example/login", "game", "s2")
        UniWebViewInterface.authenticationStart("s2")
        // The intent still holds s1's redirect, which s2 doesn't take as its own.
        comeBack()
        assertEquals(1, payloads("AuthenticationFinished").size)
        // A return without a new redirect is reported as error -1.
        assertEquals("-1", payloads("AuthenticationErrorReceived").single().getString("resultCode"))
        UniWebViewInterface.authenticationStart("s2")
        // After the error, s2 can be started again, and it starts exactly one activity.
        assertTrue(shadowOf(game).nextStartedActivity.dataString == "https://auth.example/login")
        assertEquals(null, shadowOf(game).nextStartedActivity)

        // From here startActivity throws when no activity resolves the intent, so the start fails
        // with -2.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        UniWebViewInterface.authenticationInit("https://auth.example/login", "game", "s3")
        UniWebViewInterface.authenticationStart("s3")
        assertEquals("-2", payloads("AuthenticationErrorReceived").last().getString("resultCode"))
    }

    @Test
    fun omidMeasuresAnImpressionAndLogsToTheGame() {
        val resource = """[{"value":"https://verify.example/v.js"}]"""
        val settings = """{"vendorName":"Game","sdkVersion":"1.0","adVerifications":[
            {"vendorField":"vendor","verificationParameters":"p=1","javaScriptResource":$resource}]}"""
        // A session made after an empty configuration is only part of the run; the checks read the
        // whole log.
        UniWebViewInterface.initOmsdk("", "omid-service-js")
        UniWebViewInterface.initSession("https://ad.example/")
        UniWebViewInterface.initOmsdk(settings, "omid-service-js")
        UniWebViewInterface.stopImpression("none")
        UniWebViewInterface.initSession("https://ad.example/")
        UniWebViewInterface.startImpression("https://ad.example/")
        UniWebViewInterface.stopImpression("i1")
        val omid = ShadowLog.getLogsForTag("OMID").map { it.msg }
        // The one javaScriptResource becomes one verification script when the session starts.
        assertTrue(omid.toString(), omid.any { it.startsWith("sessionStart verificationScripts=1") })
        // The OMID tag records loading, the impression and the session finish.
        assertTrue(omid.containsAll(listOf("loaded", "impression", "sessionFinish")))
        val game = sent("OnKotlinMessage")
        // A stop with no impression running is reported to the game, not thrown.
        assertTrue(game.any { it.startsWith("stopImpression failed: Nothing to stop") })
        assertTrue(game.contains("Create session"))

        UniWebViewInterface.initOmsdk(settings.replace(resource, "[]"), "omid-service-js")
        // An empty resource list is reported back as a message.
        assertTrue(sent("OnKotlinMessage").contains("JavaScriptResource resources is empty"))
    }

    @Test
    fun theGamesChannelDecidesRequestsAndMediaCapture() {
        val webView = create("t8").webView
        val replies = mutableMapOf<String, String>()
        val asked = mutableListOf<String>()
        // Requests and permissions now go to this channel, which records each question; getValue
        // throws for a method without a reply.
        UniWebViewInterface.registerChannel(object : UniWebViewNativeChannel {
            override fun invokeChannelMethod(webViewName: String, method: String, parameters: String): String {
                asked.add("$webViewName $method $parameters")
                return replies.getValue(method)
            }
        })
        replies["ShouldUniWebViewHandleRequest"] = """{"result": false}"""
        // A false result means the web view mustn't load the URL, so shouldOverrideUrlLoading
        // returns true.
        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, pageRequest("https://blocked.example/")))
        // Parameters are sent as JSON, with slashes escaped as JSONObject writes them.
        assertEquals("""t8 ShouldUniWebViewHandleRequest {"url":"https:\/\/blocked.example\/"}""", asked.single())
        replies["ShouldUniWebViewHandleRequest"] = """{"result": true}"""
        // A true result lets the web view load the page itself.
        assertFalse(webView.webViewClient.shouldOverrideUrlLoading(webView, pageRequest("https://fine.example/")))

        var outcome = ""
        val camera = object : PermissionRequest() {
            override fun getOrigin() = Uri.parse("https://cam.example/")
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<String>) { outcome = "grant" }
            override fun deny() { outcome = "deny" }
        }
        replies["RequestMediaCapturePermission"] = """{"result": "grant"}"""
        // A "grant" reply grants the requested camera capture.
        webView._webChromeClient.onPermissionRequest(camera)
        assertEquals("grant", outcome)
        replies["RequestMediaCapturePermission"] = "not json"
        // A reply that isn't JSON denies the request.
        webView._webChromeClient.onPermissionRequest(camera)
        assertEquals("deny", outcome)
    }
}
