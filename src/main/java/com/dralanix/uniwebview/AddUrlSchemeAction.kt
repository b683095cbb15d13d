/*
 * Action that registers a stored URL scheme on a container's web view.
 */
package com.dralanix.uniwebview

class AddUrlSchemeAction(private val scheme: String): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.addUrlScheme(scheme)
    }
}
