/*
 * Copies the file-access flag into the Android settings of the given container's web view when
 * invoked.
 */
package com.dralanix.uniwebview

internal class SetAllowFileAccessAction(private val allowFileAccess: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.settings.allowFileAccess = allowFileAccess
    }

}
