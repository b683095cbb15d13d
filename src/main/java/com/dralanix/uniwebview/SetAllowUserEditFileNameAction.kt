/*
 * Action toggling whether the web view's downloader lets users edit a file name before
 * downloading.
 */
package com.dralanix.uniwebview

class SetAllowUserEditFileNameAction(private val allowUserEdit: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.downloader.setAllowUserEditFileNameBeforeDownloading(allowUserEdit)
    }
}
