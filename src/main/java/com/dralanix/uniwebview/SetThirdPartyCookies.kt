/*
 * Sets whether the global cookie manager accepts third-party cookies for the given container's web
 * view.
 */
package com.dralanix.uniwebview

class SetThirdPartyCookies(private val accept: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(container.webView, accept)
    }
}
