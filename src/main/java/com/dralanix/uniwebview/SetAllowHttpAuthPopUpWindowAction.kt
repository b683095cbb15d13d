/*
 * Stores the HTTP auth pop-up flag on the container's web view object itself, rather than in its
 * Android settings.
 */
package com.dralanix.uniwebview

internal class SetAllowHttpAuthPopUpWindowAction(private val allowHttpAuthPopUpWindow: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.allowHTTPAuthPopUpWindow = allowHttpAuthPopUpWindow
    }
}
