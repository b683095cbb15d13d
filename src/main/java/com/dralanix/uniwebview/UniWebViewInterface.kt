/*
 * Mostly turns each @JvmStatic call from the game into an action object and hands it to the game
 * activity's UI thread. From another thread the call only posts the action and returns, and the
 * main looper runs posted actions in the order the calls were made. Container actions look the web
 * view up by name when they run and only log when none exists. Getters post the same way, block on
 * a one-count latch for up to five seconds and return the captured value, or a fallback of false,
 * empty string, null or 0f. Global, safe browsing, authentication and OMID calls skip the name
 * lookup.
 */
package com.dralanix.uniwebview

import android.graphics.Rect
import android.os.Looper
import com.unity3d.player.UnityPlayer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/**
 * The class the Unity game calls (AndroidJavaClass "com.dralanix.uniwebview.UniWebViewInterface").
 * Each static method builds one action and runs it on the UI thread of UnityPlayer.currentActivity;
 * container actions act on the web view with the given name, getters wait for the captured value.
 */
class UniWebViewInterface {
    companion object {
        /**
         * Longest time a getter blocks its caller; after it the getter logs and returns what it
         * holds, usually its fallback, and a result that arrives later is lost to that call.
         */
        private const val GETTER_TIMEOUT_SECONDS = 5L

        /** The game's channel, asked by the web views (see UniWebViewNativeChannel). */
        internal var nativeChannel: UniWebViewNativeChannel? = null

        /**
         * Assigns on the calling thread at once, whereas registerChannel at the bottom goes
         * through SetChannelAction on the UI thread.
         */
        fun setChannel(channel: UniWebViewNativeChannel) {
            nativeChannel = channel
        }

        private fun runOnUiThread(block: () -> Unit) {
            val activity = UnityPlayer.currentActivity
            // With no game activity the block is dropped, not queued, so a getter then waits out
            // the full timeout and returns its fallback.
            if (activity == null) {
                Logger.instance.critical("No game activity: UnityPlayer.currentActivity is null.")
                return
            }
            // Activity.runOnUiThread runs block at once when already on the UI thread and
            // otherwise posts it to the main looper, returning before it runs.
            activity.runOnUiThread(block)
        }

        /**
         * The lookup happens when the action runs, not when the game called, so a container
         * registered by an action posted earlier is already visible.
         */
        private fun withContainer(name: String, block: (UniWebViewContainer) -> Unit) {
            val container = UniWebViewContainer.named(name)
            if (container == null) Logger.instance.critical("No web view named $name.") else block(container)
        }

        private fun run(action: () -> Unit) = runOnUiThread(action)

        /**
         * The lookup is deferred into the posted block; when the name is unknown the action is
         * skipped after the log line.
         */
        private fun run(name: String, action: (UniWebViewContainer) -> Unit) = runOnUiThread { withContainer(name, action) }

        /** Runs block on the UI thread and waits for latch; on the UI thread itself it runs at once. */
        private fun await(latch: CountDownLatch, block: () -> Unit) {
            // On the UI thread the block runs inline and the latch is never waited on, so the
            // value the block stored is returned directly.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                block()
                return
            }
            // Off the UI thread the block is queued behind every action posted before it, so a
            // getter sees the effects of earlier setters.
            runOnUiThread(block)
            // After five seconds without a count down, the caller goes on to read result.element
            // as it stands, null if nothing was written yet.
            if (!latch.await(GETTER_TIMEOUT_SECONDS, TimeUnit.SECONDS)) Logger.instance.critical("Timed out waiting for a result.")
        }

        /**
         * The Kotlin Ref box is shared with the action and starts as null, and the latch holds one
         * count, so a single countDown ends the wait.
         */
        private fun capture(function: () -> Any?): Any? {
            val result = Ref.ObjectRef<Any?>()
            val latch = CountDownLatch(1)
            val action = ResultCapturingAction(result, function, latch)
            await(latch) { action() }
            // Callers turn a null here into their own fallback through as? casts.
            return result.element
        }

        /**
         * Same as the other capture, but the container lookup happens inside the UI-thread block.
         */
        private fun capture(name: String, function: (UniWebViewContainer) -> Any?): Any? {
            val result = Ref.ObjectRef<Any?>()
            val latch = CountDownLatch(1)
            val action = ResultCapturingContainerAction(result, function, latch)
            await(latch) {
                val container = UniWebViewContainer.named(name)
                if (container == null) {
                    Logger.instance.critical("No web view named $name.")
                    // Releasing the latch here lets the caller return its fallback at once instead
                    // of after the five-second timeout.
                    latch.countDown()
                } else {
                    action(container)
                }
            }
            return result.element
        }

        // Global actions

        @JvmStatic fun init(name: String, x: Int, y: Int, width: Int, height: Int) = run(CreateContainerAction(name, x, y, width, height))
        /**
         * prepare and the other calls in this group are not about one container, so they use the
         * nameless run.
         */
        @JvmStatic fun prepare() = run(SetDefaultUserAgentAction.instance)
        /**
         * False both when the device lacks WebView and when the check could not run, for example
         * with no activity or after a timeout.
         */
        @JvmStatic fun isWebViewSupported(): Boolean = capture(IsWebViewSupportedCheck.instance) as? Boolean ?: false
        @JvmStatic fun setJavaScriptEnabled(enabled: Boolean) = run(SetJavaScriptEnabledAction(enabled))
        @JvmStatic fun setAllowAutoPlay(flag: Boolean) = run(SetAllowAutoPlayAction(flag))
        @JvmStatic fun setAllowJavaScriptOpenWindow(flag: Boolean) = run(SetAllowJavaScriptOpenWindowAction(flag))
        @JvmStatic fun setAllowUniversalAccessFromFileURLs(flag: Boolean) = run(SetAllowUniversalAccessFromFileUrlsAction(flag))
        @JvmStatic fun setEnableKeyboardAvoidance(flag: Boolean) = run(SetEnableKeyboardAvoidanceAction(flag))
        @JvmStatic fun setForwardWebConsoleToNativeOutput(flag: Boolean) = run(SetForwardWebConsoleToNativeOutputAction(flag))
        @JvmStatic fun setWebContentsDebuggingEnabled(enabled: Boolean) = run(SetWebContentsDebuggingEnabledAction(enabled))
        @JvmStatic fun clearHttpAuthUsernamePassword(host: String, realm: String) = run(ClearHttpAuthCredentialsAction(host, realm))

        // The container: frame, visibility, appearance

        @JvmStatic fun destroy(name: String) = run(name, RemoveContainerAction)
        @JvmStatic fun setFrame(name: String, x: Int, y: Int, width: Int, height: Int) = run(name, SetFrameAction(x, y, width, height))
        @JvmStatic fun setPosition(name: String, x: Int, y: Int) = run(name, SetPositionAction(x, y))
        @JvmStatic fun setSize(name: String, width: Int, height: Int) = run(name, SetSizeAction(width, height))
        /**
         * The false fallback stands for no such web view, no activity or a timeout.
         */
        @JvmStatic fun animateTo(name: String, x: Int, y: Int, width: Int, height: Int, duration: Float, delay: Float, timingFunction: String): Boolean =
            capture(name, AnimateToAction(x, y, width, height, duration, delay, timingFunction)) as? Boolean ?: false
        @JvmStatic fun show(name: String, fade: Boolean, edge: Int, duration: Float, identifier: String?): String =
            capture(name, ShowContainer(fade, edge, duration, identifier)) as? String ?: ""
        @JvmStatic fun showWithoutWaiting(name: String, fade: Boolean, edge: Int, duration: Float, identifier: String?) =
            run(name, ShowContainerAction(fade, edge, duration, identifier))
        /**
         * HideContainer returns container.show(false, ...), and because identifier is non-null
         * here, that is the identifier unchanged. The call waits only until the transition starts,
         * HideTransitionFinished comes later, and an empty string means no web view or a timeout.
         */
        @JvmStatic fun hide(name: String, fade: Boolean, edge: Int, duration: Float, identifier: String): String =
            capture(name, HideContainer(fade, edge, duration, identifier)) as? String ?: ""
        /**
         * HideContainerAction makes the same show call but discards the identifier; the game still
         * hears HideTransitionFinished under the identifier it passed.
         */
        @JvmStatic fun hideWithoutWaiting(name: String, fade: Boolean, edge: Int, duration: Float, identifier: String) =
            run(name, HideContainerAction(fade, edge, duration, identifier))
        @JvmStatic fun setAlpha(name: String, alpha: Float) = run(name, SetContainerAlpha(alpha))
        /**
         * The 0f fallback cannot be told apart from a web view that is fully transparent.
         */
        @JvmStatic fun getAlpha(name: String): Float = capture(name, GetAlphaAction) as? Float ?: 0f
        @JvmStatic fun setBackgroundColor(name: String, r: Float, g: Float, b: Float, a: Float) = run(name, SetBackgroundColorAction(r, g, b, a))
        @JvmStatic fun setUserInteractionEnabled(name: String, enabled: Boolean) = run(name, SetUserInteractionEnabledAction(enabled))
        @JvmStatic fun setTransparencyClickingThroughEnabled(name: String, enabled: Boolean) =
            run(name, SetTransparencyClickingThroughEnabledAction(enabled))

        // Pages and navigation

        @JvmStatic fun load(name: String, url: String?) = run(name, LoadUrlAction(url))
        @JvmStatic fun loadHTMLString(name: String, html: String, baseUrl: String) = run(name, LoadHtmlStringAction(html, baseUrl))
        @JvmStatic fun reload(name: String) = run(name, ReloadAction.instance)
        @JvmStatic fun stop(name: String) = run(name, StopLoadingAction)
        /**
         * The only container call written as an inline lambda instead of an action object; it
         * calls generalGoBack on the web view itself.
         */
        @JvmStatic fun goBack(name: String) = run(name) { it.webView.generalGoBack() }
        @JvmStatic fun goForward(name: String) = run(name, GoForwardAction)
        @JvmStatic fun canGoBack(name: String): Boolean = capture(name, CanGoBackWithPopupAction) as? Boolean ?: false
        /**
         * Unlike the other string getters this one falls back to null, not to an empty string.
         */
        @JvmStatic fun getUrl(name: String): String? = capture(name, GetUrlAction) as? String
        @JvmStatic fun scrollTo(name: String, x: Int, y: Int, animated: Boolean) = run(name, ScrollWebViewTo(x, y, animated))

        // JavaScript

        @JvmStatic fun evaluateJavaScript(name: String, script: String, callbackName: String) =
            run(name, EvaluateJavaScriptAction(script, callbackName))
        @JvmStatic fun addJavaScript(name: String, jsName: String, source: String) = run(name, AddJavaScriptAction(jsName, source))

        // Web view settings

        @JvmStatic fun setHorizontalScrollBarEnabled(name: String, enabled: Boolean) = run(name, SetHorizontalScrollBarAction(enabled))
        @JvmStatic fun setVerticalScrollBarEnabled(name: String, enabled: Boolean) = run(name, SetVerticalScrollBarEnabledAction(enabled))
        @JvmStatic fun setOverScrollMode(name: String, enabled: Boolean) = run(name, SetOverScrollModeAction(enabled))
        @JvmStatic fun setBuiltInZoomControls(name: String, enabled: Boolean) = run(name, SetBuiltInZoomControls(enabled))
        @JvmStatic fun setTextZoom(name: String, zoom: Int) = run(name, SetTextZoomAction(zoom))
        @JvmStatic fun setDefaultFontSize(name: String, size: Int) = run(name, SetDefaultFontSizeAction(size))
        @JvmStatic fun setUseWideViewPort(name: String, enabled: Boolean) = run(name, SetUseWideViewPortAction(enabled))
        @JvmStatic fun setLoadWithOverviewMode(name: String, enabled: Boolean) = run(name, SetLoadWithOverviewModeAction(enabled))
        @JvmStatic fun setAllowFileAccess(name: String, allow: Boolean) = run(name, SetAllowFileAccessAction(allow))
        @JvmStatic fun setAllowFileAccessFromFileURLs(name: String, allow: Boolean) = run(name, SetAllowFileAccessFromFileUrlsAction(allow))
        @JvmStatic fun setAllowJavaScriptOpeningNewWindow(name: String, allowed: Boolean) =
            run(name, SetAllowJavascriptOpeningNewWindowAction(allowed))
        @JvmStatic fun setAllowHTTPAuthPopUpWindow(name: String, allow: Boolean) = run(name, SetAllowHttpAuthPopUpWindowAction(allow))
        @JvmStatic fun setCalloutEnabled(name: String, enabled: Boolean) = run(name, SetCalloutEnabledAction(enabled))
        @JvmStatic fun setDragInteractionEnabled(name: String, enabled: Boolean) = run(name, SetDragInteractionEnabledAction(enabled))
        @JvmStatic fun setOpenLinksInExternalBrowser(name: String, enabled: Boolean) = run(name, SetOpenLinksInExternalBrowserAction(enabled))

        // What the web view does or sends

        @JvmStatic fun addUrlScheme(name: String, scheme: String) = run(name, AddUrlSchemeAction(scheme))
        @JvmStatic fun removeUrlScheme(name: String, scheme: String) = run(name, RemoveUrlSchemeAction(scheme))
        @JvmStatic fun addSslExceptionDomain(name: String, domain: String) = run(name, AddSslExceptionDomainAction(domain))
        @JvmStatic fun removeSslExceptionDomain(name: String, domain: String) = run(name, RemoveSslExceptionDomainAction(domain))
        @JvmStatic fun addPermissionTrustDomain(name: String, domain: String) = run(name, AddPermissionTrustDomainAction(domain))
        @JvmStatic fun removePermissionTrustDomain(name: String, domain: String) = run(name, RemovePermissionTrustDomainAction(domain))
        @JvmStatic fun setHeaderField(name: String, key: String, value: String) = run(name, SetHeaderAction(key, value))
        @JvmStatic fun setUserAgent(name: String, userAgent: String) = run(name, SetUserAgentAction(userAgent))
        /**
         * An empty result may mean a missing web view or a timeout as well as an empty user agent.
         */
        @JvmStatic fun getUserAgent(name: String): String = capture(name, GetUserAgentAction) as? String ?: ""
        @JvmStatic fun setAcceptThirdPartyCookies(name: String, accept: Boolean) = run(name, SetThirdPartyCookies(accept))
        @JvmStatic fun setCacheMode(name: String, unityCacheMode: Int) = run(name, SetCacheModeAction(unityCacheMode))
        @JvmStatic fun clearCache(name: String) = run(name, ClearCacheAction)

        // Toolbar

        @JvmStatic fun setEmbeddedToolbarOnTop(name: String, onTop: Boolean) = run(name, SetEmbeddedToolbarOnTopAction(onTop))
        @JvmStatic fun setEmbeddedToolbarShow(name: String, show: Boolean) = run(name, SetEmbeddedToolbarShowAction(show))
        @JvmStatic fun setEmbeddedToolbarTitle(name: String, title: String) = run(name, SetToolbarTitleAction(title))
        @JvmStatic fun setEmbeddedToolbarDoneButtonText(name: String, text: String) = run(name, SetDoneButtonTextAction(text))
        @JvmStatic fun setEmbeddedToolbarGoBackButtonText(name: String, text: String) = run(name, SetGoBackButtonTextAction(text))
        @JvmStatic fun setEmbeddedToolbarGoForwardButtonText(name: String, text: String) = run(name, SetGoForwardButtonTextAction(text))
        @JvmStatic fun setEmbeddedToolbarNavigationButtonsShow(name: String, show: Boolean) = run(name, SetNavigationButtonsShownAction(show))
        @JvmStatic fun setEmbeddedToolbarBackgroundColor(name: String, r: Float, g: Float, b: Float, a: Float) =
            run(name, SetToolbarBackgroundColorAction(r, g, b, a))
        @JvmStatic fun setEmbeddedToolbarButtonTextColor(name: String, r: Float, g: Float, b: Float, a: Float) =
            run(name, SetToolbarButtonTextColorAction(r, g, b, a))
        @JvmStatic fun setEmbeddedToolbarTitleTextColor(name: String, r: Float, g: Float, b: Float, a: Float) =
            run(name, SetToolbarTitleTextColorAction(r, g, b, a))

        // Loading spinner

        @JvmStatic fun showSpinner(name: String) = run(name, ShowProgressDialog)
        @JvmStatic fun hideSpinner(name: String) = run(name, DismissProgressDialogAction)
        @JvmStatic fun setSpinnerText(name: String, text: String) = run(name, SetLoadingTextAction(text))
        @JvmStatic fun setShowSpinnerWhileLoading(name: String, show: Boolean) = run(name, SetShowLoadingDialogWhileLoadingAction(show))
        @JvmStatic fun setAllowUserDismissSpinnerByGesture(name: String, allow: Boolean) =
            run(name, SetAllowUserDismissSpinnerByGestureAction(allow))

        // Snapshots and printing

        @JvmStatic fun captureSnapshot(name: String, fileName: String) = run(name, CaptureSnapshotAction(fileName))
        /**
         * Turns origin and size into corner coordinates, so x 10, y 20, width 100 and height 50
         * give Rect(10, 20, 110, 70); the container's captureSnapshot clears its stored rect after
         * one use.
         */
        @JvmStatic fun snapshotForNext(name: String, x: Int, y: Int, width: Int, height: Int) =
            run(name, SnapshotForNextAction(Rect(x, y, x + width, y + height)))
        /**
         * UniWebViewContainer rewrites its rendering file every 100 ms on the main looper until
         * rendering is stopped or the container is removed.
         */
        @JvmStatic fun startSnapshotForRendering(name: String, filePath: String) = run(name, StartSnapshot(filePath))
        @JvmStatic fun stopSnapshotForRendering(name: String) = run(name, StopSnapshotForRenderingAction)
        @JvmStatic fun print(name: String) = run(name, PrintAction.instance)

        // Downloads

        @JvmStatic fun setAllowUserEditFileNameBeforeDownloading(name: String, allow: Boolean) = run(name, SetAllowUserEditFileNameAction(allow))
        @JvmStatic fun setDownloadEventForContextMenuEnabled(name: String, enabled: Boolean) =
            run(name, SetSendDownloadEventForContextMenuAction(enabled))

        // Safe browsing and authentication session (custom tabs)

        @JvmStatic fun safeBrowsingInit(name: String?, url: String?) = run(CreateSafeBrowsing(name, url))
        /**
         * The name here is not a container name, so this call and the ones after it use the
         * nameless run and never produce the missing-web-view log.
         */
        @JvmStatic fun safeBrowsingSetToolbarColor(name: String, r: Float, g: Float, b: Float) = run(SetSafeBrowsingToolbarColor(name, r, g, b))
        @JvmStatic fun safeBrowsingShow(name: String) = run(ShowSafeBrowsing(name))
        /**
         * A UniWebViewAuthenticationSession registers itself under sessionId when constructed. Set
         * private mode before authenticationStart, because start reads the flag when it builds the
         * custom-tab intent.
         */
        @JvmStatic fun authenticationInit(url: String, callbackUrlScheme: String, sessionId: String) =
            run(CreateAuthenticationSessionAction(url, callbackUrlScheme, sessionId))
        @JvmStatic fun authenticationSetPrivateMode(sessionId: String, privateMode: Boolean) =
            run(SetAuthenticationSessionPrivateModeAction(sessionId, privateMode))
        @JvmStatic fun authenticationStart(sessionId: String) = run(StartAuthenticationSessionAction(sessionId))

        // OMID impression measurement

        @JvmStatic fun initOmsdk(settingsJson: String, omidJsServiceContent: String) = run(InitOmsdkAction(settingsJson, omidJsServiceContent))
        /**
         * Like every call in this group, these return at once and give nothing back to the caller.
         */
        @JvmStatic fun initSession(resourceUrl: String) = run(InitOmsdkSessionAction(resourceUrl))
        @JvmStatic fun startImpression(resourceUrl: String) = run(StartImpressionAction(resourceUrl))
        @JvmStatic fun stopImpression(impressionId: String) = run(StopImpressionAction(impressionId))

        // Channel

        @JvmStatic fun registerChannel(channel: UniWebViewNativeChannel) = run(SetChannelAction(this, channel))
    }
}
