/*
 * Action on a container that asks its web view to drop one URL scheme.
 */
package com.dralanix.uniwebview

internal class RemoveUrlSchemeAction(
    val scheme: String
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.removeUrlScheme(scheme)
    }
}
