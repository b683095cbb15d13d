/*
 * Action on a container that loads a URL into its web view.
 */
package com.dralanix.uniwebview

internal class LoadUrlAction(
    private val url: String?
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        // A null URL is passed on as an empty string.
        container.webView.loadUrl(url ?: "")
    }
}
