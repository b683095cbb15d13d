/*
 * Singleton action returning the container web view's canGoBackWithPopupWebView result.
 */
package com.dralanix.uniwebview

object CanGoBackWithPopupAction: (UniWebViewContainer) -> Any? {
    override fun invoke(container: UniWebViewContainer): Any? {
        return container.webView.canGoBackWithPopupWebView()
    }
}
