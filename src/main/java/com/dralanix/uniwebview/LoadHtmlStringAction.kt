/*
 * Action on a container that loads the given HTML into its web view together with the base URL.
 */
package com.dralanix.uniwebview

internal class LoadHtmlStringAction(
    val html: String,
    val baseUrl: String
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.loadHTMLString(html, baseUrl)
    }
}
