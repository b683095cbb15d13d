/*
 * Action setting the web view's sendDownloadEventForContextMenu flag to the stored value.
 */
package com.dralanix.uniwebview

class SetSendDownloadEventForContextMenuAction(private val enabled: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.sendDownloadEventForContextMenu = enabled
    }
}
