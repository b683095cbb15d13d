/*
 * Singleton action returning the current URL of a container's web view.
 */
package com.dralanix.uniwebview

object GetUrlAction: (UniWebViewContainer) -> Any? {
    override fun invoke(container: UniWebViewContainer): Any? {
        return container.webView.url
    }

}
