/*
 * Action on a container that shows or hides the vertical scroll bar of its web view.
 */
package com.dralanix.uniwebview

internal class SetVerticalScrollBarEnabledAction(
    val enabled: Boolean
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.isVerticalScrollBarEnabled = enabled
    }
}
