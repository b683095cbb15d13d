/*
 * Singleton action returning the user agent of a container's web view.
 */
package com.dralanix.uniwebview

object GetUserAgentAction: (UniWebViewContainer) -> Any? {
    override fun invoke(container: UniWebViewContainer): Any? {
        return container.webView.userAgent
    }
}
