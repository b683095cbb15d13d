/*
 * Stateless singleton action that moves the container's web view forward through generalGoForward.
 */
package com.dralanix.uniwebview

object GoForwardAction : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.generalGoForward()
    }
}
