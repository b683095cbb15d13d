/*
 * Action on a container that replaces the user agent string of its web view.
 */
package com.dralanix.uniwebview

internal class SetUserAgentAction(
    val userAgent: String
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.userAgent = userAgent
    }
}
