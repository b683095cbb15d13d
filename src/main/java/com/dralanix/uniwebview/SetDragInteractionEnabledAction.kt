/*
 * Action that turns drag interaction on or off for a container's web view.
 */
package com.dralanix.uniwebview

class SetDragInteractionEnabledAction(private val enabled: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.setDragInteractionEnabled(enabled)
    }
}
