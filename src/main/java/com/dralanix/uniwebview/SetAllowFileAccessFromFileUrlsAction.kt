/*
 * Sets, per container, whether JavaScript in file-scheme pages may read other file-scheme URLs.
 */
package com.dralanix.uniwebview

internal class SetAllowFileAccessFromFileUrlsAction(private val allowFileAccessFromFileUrls: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        // The suppression covers only the deprecated setter on the next statement.
        @Suppress("DEPRECATION")
        container.webView.settings.allowFileAccessFromFileURLs = allowFileAccessFromFileUrls
    }

}
