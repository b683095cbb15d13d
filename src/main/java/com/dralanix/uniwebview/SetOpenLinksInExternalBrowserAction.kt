/*
 * Action on a container that tells its web view whether links open in an external browser.
 */
package com.dralanix.uniwebview

internal class SetOpenLinksInExternalBrowserAction(
    val enabled: Boolean
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.setOpenLinksInExternalBrowser(enabled)
    }
}
