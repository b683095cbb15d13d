/*
 * A stateless singleton action that stops loading in the given container's web view.
 */
package com.dralanix.uniwebview

internal object StopLoadingAction: (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) = container.webView.stopLoading()
}
