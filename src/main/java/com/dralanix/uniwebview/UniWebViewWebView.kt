/*
 * Sets up a WebView from UniWebView's global settings and forwards its events, scheme messages,
 * JavaScript results and downloads to the game through the message sender. Each navigation passes
 * shouldOverride, which checks the registered schemes, then the optional native channel, then the
 * external-browser switch. At most one JavaScript-opened popup lies over the view; generalGoBack
 * and generalGoForward act on it first, and closePopup removes it. Per-view domain sets decide
 * which SSL errors are passed over and which media permissions are granted when the channel gives
 * no answer.
 */
package com.dralanix.uniwebview

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Message
import android.print.PrintAttributes
import android.print.PrintManager
import android.util.Log
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.HttpAuthHandler
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.LinearLayout
import org.json.JSONArray
import org.json.JSONObject

/**
 * The web view of one container. Page events, messages sent through the registered URL schemes and
 * JavaScript results reach the game through the message sender, under the web view's name.
 */
class UniWebViewWebView(context: Context, val name: String, private val messageSender: DefaultMessageSender) : WebView(context) {
    private val urlSchemes = mutableSetOf<String>()
    /**
     * Matched against the exact host of the failing URL, so each subdomain needs its own entry.
     */
    private val sslExceptionDomains = mutableSetOf<String>()
    /**
     * Consulted only when the channel answers neither grant nor deny; exact host match.
     */
    private val permissionTrustDomains = mutableSetOf<String>()
    /**
     * Sent with each load made through loadUrl(url), as a fresh copy of the map.
     */
    private val headers = HashMap<String, String>()
    private var openLinksInExternalBrowser = false
    /**
     * At most one popup exists, since onCreateWindow closes the old one before making another.
     */
    private var popupWebView: WebView? = null

    /** Told when a page starts (true) and finishes loading (false); the container shows its spinner by it. */
    var onPageLoading: (Boolean) -> Unit = {}
    /**
     * When false, HTTP auth challenges are cancelled without showing the credential dialog.
     */
    var allowHTTPAuthPopUpWindow = true
    var sendDownloadEventForContextMenu = false
    /**
     * When false, the long-click listener returns true and consumes the press, which also keeps
     * the context menu, and so the Download entry, from appearing.
     */
    var calloutEnabled = true
    var defaultFontSize: Int
        get() = settings.defaultFontSize
        set(value) {
            settings.defaultFontSize = value
        }
    /**
     * Reads as empty when the settings hold none; setting it replaces the
     * UniWebView.defaultUserAgent applied in init.
     */
    var userAgent: String
        get() = settings.userAgentString ?: ""
        set(value) {
            settings.userAgentString = value
        }

    /**
     * Kept as a typed field so callers can reach setAllowJavascriptOpeningNewWindow, which the
     * webChromeClient property does not expose.
     */
    val _webChromeClient = ChromeClient()
    /**
     * Serves as the view's DownloadListener and is also called directly by the context-menu
     * Download entry.
     */
    val downloader = UniWebViewDownloader(context, name, messageSender)

    init {
        settings.javaScriptEnabled = UniWebView.GlobalSetting.javaScriptEnabled
        // Inverted, because allowing autoplay means no user gesture is required.
        settings.mediaPlaybackRequiresUserGesture = !UniWebView.GlobalSetting.allowAutoPlay
        settings.javaScriptCanOpenWindowsAutomatically = UniWebView.GlobalSetting.allowJavaScriptOpenWindow
        @Suppress("DEPRECATION")
        settings.allowUniversalAccessFromFileURLs = UniWebView.GlobalSetting.allowUniversalAccessFromFileURLs
        // Applied only when a default is set; otherwise the WebView's built-in agent stays.
        UniWebView.defaultUserAgent?.let { settings.userAgentString = it }
        webViewClient = Client()
        webChromeClient = _webChromeClient
        setOnLongClickListener { !calloutEnabled }
        setDownloadListener(downloader)
        // Rebuilt on each long press from the hit-test result, whose extra holds the image or link
        // URL.
        setOnCreateContextMenuListener { menu, _, _ ->
            val hit = hitTestResult
            val url = hit.extra
            // A download is offered only when enabled, a URL is present and the hit is one of the
            // three CONTEXT_MENU_DOWNLOAD_TYPES.
            if (sendDownloadEventForContextMenu && url != null && hit.type in CONTEXT_MENU_DOWNLOAD_TYPES) {
                menu.add("Download").setOnMenuItemClickListener {
                    downloader.download(url, null, null, userAgent)
                    true
                }
            }
        }
    }

    /**
     * Identifier defaults to empty and result code to "0", so only callers with a callback name or
     * an error code pass them.
     */
    private fun send(method: String, data: String, identifier: String = "", resultCode: String = "0") =
        messageSender.send(name, method, data, identifier, resultCode)

    override fun loadUrl(url: String) {
        super.loadUrl(url, HashMap(headers))
    }

    fun loadHTMLString(html: String, baseUrl: String) {
        // Null history URL; baseUrl resolves relative links in the string.
        loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null)
    }

    fun evaluateJavaScript(script: String, callbackName: String) {
        // The result arrives as JSON text, and a null result is sent as an empty string;
        // callbackName travels as the identifier so the game can match the reply.
        evaluateJavascript(script) { result -> send("EvalJavaScriptFinished", result ?: "", callbackName) }
    }

    /** Runs the source in the current page; the game hears back under the script's name. */
    fun addJavaScript(name: String, source: String) {
        // The name parameter shadows the property only here: send still uses the web view's name,
        // and the script name becomes the identifier.
        evaluateJavascript(source) { result -> send("AddJavaScriptFinished", result ?: "", name) }
    }

    /** Hands the page to the system's print service. */
    fun print() {
        // Falls back to the view's name when the page has no title.
        val jobName = title ?: name
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        printManager.print(jobName, createPrintDocumentAdapter(jobName), PrintAttributes.Builder().build())
    }

    /** Asks the game's channel, if one is registered; null when there is none or its reply can't be read. */
    private fun <T> askChannel(item: UniWebViewChannelMethodItem, parameters: JSONObject, read: (UniWebViewChannelMethodReturnValue) -> T): T? {
        // Returns null at once without a channel, so each caller falls back to its own default.
        val channel = UniWebViewInterface.nativeChannel ?: return null
        return try {
            // The channel is asked synchronously on the calling thread, and a failure to parse or
            // read its reply is logged and turned into null.
            read(UniWebViewChannelMethodReturnValue(channel.invokeChannelMethod(name, item.name, parameters.toString())))
        } catch (e: Exception) {
            Logger.instance.critical("Unusable channel reply to ${item.name}: ${e.message}")
            null
        }
    }

    fun setHeader(key: String, value: String) {
        headers[key] = value
    }

    fun addUrlScheme(scheme: String) {
        urlSchemes.add(scheme)
    }

    fun removeUrlScheme(scheme: String) {
        urlSchemes.remove(scheme)
    }

    fun addSslExceptionDomain(domain: String) {
        sslExceptionDomains.add(domain)
    }

    fun removeSslExceptionDomain(domain: String) {
        sslExceptionDomains.remove(domain)
    }

    fun addPermissionTrustDomain(domain: String) {
        permissionTrustDomains.add(domain)
    }

    fun removePermissionTrustDomain(domain: String) {
        permissionTrustDomains.remove(domain)
    }

    fun setOpenLinksInExternalBrowser(enabled: Boolean) {
        openLinksInExternalBrowser = enabled
    }

    fun setDragInteractionEnabled(enabled: Boolean) {
        // A listener returning true claims every drag event, so the WebView's own drag handling
        // never runs; null restores it.
        setOnDragListener(if (enabled) null else OnDragListener { _, _ -> true })
    }

    fun scrollTo(x: Int, y: Int, animated: Boolean) {
        if (!animated) {
            // This is the two-argument View.scrollTo, not a recursive call.
            scrollTo(x, y)
            return
        }
        // scrollX and scrollY are animated together through their setters, with the animator's
        // default duration.
        ObjectAnimator.ofPropertyValuesHolder(this,
            PropertyValuesHolder.ofInt("scrollX", x), PropertyValuesHolder.ofInt("scrollY", y)).start()
    }

    /** Back and forward act on a page opened by JavaScript first; going back from its first page closes it. */
    fun canGoBackWithPopupWebView(): Boolean = popupWebView != null || canGoBack()

    fun generalGoBack() {
        // Read once into a local so the null check smart-casts on a mutable property.
        val popup = popupWebView
        when {
            // Example: a popup opened at page A and moved on to B goes back to A, then a second
            // back closes the popup and shows this view again.
            popup == null -> goBack()
            popup.canGoBack() -> popup.goBack()
            else -> closePopup()
        }
    }

    fun generalGoForward() {
        val popup = popupWebView
        // While a popup exists, forward goes only to it, even if it has no forward history and
        // this view does.
        if (popup != null) popup.goForward() else goForward()
    }

    private fun closePopup() {
        popupWebView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        // Cleared even when no popup was set, so repeated calls do nothing.
        popupWebView = null
    }

    /** Messages through a registered scheme go to the game; other links may leave for the browser. */
    private fun shouldOverride(uri: Uri): Boolean {
        // Scheme messages come first: neither the channel nor the external browser is consulted
        // for them.
        if (uri.scheme in urlSchemes) {
            send("MessageReceived", uri.toString())
            return true
        }
        val handle = askChannel(UniWebViewChannelMethodItem.ShouldUniWebViewHandleRequest,
            JSONObject().put("url", uri.toString())) { it.getBoolValue() }
        // A null reply (no channel or an unreadable one) and true both fall through; only an
        // explicit false blocks the load.
        if (handle == false) return true
        // Only http and https links leave for the browser; other schemes still load in place.
        if (openLinksInExternalBrowser && (uri.scheme == "http" || uri.scheme == "https")) {
            // NEW_TASK is needed when the context is not an Activity.
            context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            return true
        }
        // False lets the WebView load the URL itself.
        return false
    }

    private inner class Client : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            send("PageStarted", url ?: "")
            onPageLoading(true)
        }

        override fun onPageFinished(view: WebView, url: String?) {
            send("PageFinished", url ?: "")
            onPageLoading(false)
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // Failures of sub-resources such as images or scripts are not reported; only
            // main-frame errors reach the game.
            if (request.isForMainFrame) {
                // The WebView error code travels as the result code and the description as the
                // data.
                send("PageErrorReceived", error.description.toString(), resultCode = error.errorCode.toString())
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
            shouldOverride(request.url)

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Only an exact host match proceeds; any other host cancels the load and reports the
            // error to the game.
            if (Uri.parse(error.url).host in sslExceptionDomains) {
                handler.proceed()
            } else {
                handler.cancel()
                send("PageErrorReceived", "SSL error ${error.primaryError}: ${error.url}", resultCode = "-1202")
            }
        }

        override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
            if (!allowHTTPAuthPopUpWindow) {
                handler.cancel()
                return
            }
            val username = EditText(context).apply { hint = "Username" }
            val password = EditText(context).apply { hint = "Password" }
            val fields = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(username)
                addView(password)
            }
            // Each path answers the handler exactly once: OK proceeds with the typed credentials,
            // while Cancel and back or outside-touch cancel.
            AlertDialog.Builder(context).setTitle("$host: $realm").setView(fields)
                .setPositiveButton(android.R.string.ok) { _, _ -> handler.proceed(username.text.toString(), password.text.toString()) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> handler.cancel() }
                .setOnCancelListener { handler.cancel() }
                .show()
        }
    }

    inner class ChromeClient : WebChromeClient() {
        /**
         * Off by default, so window.open gets no window until the game enables it.
         */
        private var allowOpeningNewWindow = false

        fun setAllowJavascriptOpeningNewWindow(allowed: Boolean) {
            allowOpeningNewWindow = allowed
        }

        /** A page opened by JavaScript is laid over this web view, in the same container. */
        override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
            if (!allowOpeningNewWindow) return false
            // Closing the old popup first keeps at most one at a time.
            closePopup()
            val popup = WebView(context)
            // Only the JavaScript switch is inherited; other settings of this view are not copied.
            popup.settings.javaScriptEnabled = settings.javaScriptEnabled
            // A plain WebViewClient, so navigation inside the popup skips this view's schemes,
            // channel, SSL domains and page events.
            popup.webViewClient = WebViewClient()
            // Sharing this chrome client routes the popup's own window.open and window.close here.
            popup.webChromeClient = this
            (parent as? ViewGroup)?.addView(popup, layoutParams)
            popupWebView = popup
            (resultMsg.obj as WebView.WebViewTransport).webView = popup
            resultMsg.sendToTarget()
            return true
        }

        override fun onCloseWindow(window: WebView) {
            // Close requests for any other window, including this view itself, are ignored.
            if (window === popupWebView) closePopup()
        }

        /** The game's channel may answer "grant" or "deny"; otherwise trusted domains are granted. */
        override fun onPermissionRequest(request: PermissionRequest) {
            val answer = askChannel(UniWebViewChannelMethodItem.RequestMediaCapturePermission,
                JSONObject().put("host", request.origin.host).put("resources", JSONArray(request.resources))) { it.getStringValue() }
            // Example: a "deny" answer refuses even a trusted host; with no channel, a host in
            // permissionTrustDomains gets every requested resource.
            val grant = when (answer) {
                "grant" -> true
                "deny" -> false
                else -> request.origin.host in permissionTrustDomains
            }
            // Grants all requested resources together; there is no partial grant.
            if (grant) request.grant(request.resources) else request.deny()
        }

        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            // Returning false leaves the message to the WebView's default console handling.
            if (!UniWebView.GlobalSetting.forwardWebConsoleToNativeOutput) return false
            Log.i("UniWebViewConsole", "${consoleMessage.sourceId()}:${consoleMessage.lineNumber()} ${consoleMessage.message()}")
            return true
        }
    }

    companion object {
        private val CONTEXT_MENU_DOWNLOAD_TYPES =
            setOf(HitTestResult.IMAGE_TYPE, HitTestResult.SRC_ANCHOR_TYPE, HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
    }
}
