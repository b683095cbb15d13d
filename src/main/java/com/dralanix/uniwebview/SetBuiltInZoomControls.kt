/*
 * Applied to a container, turns its web view's built-in zoom controls on or off.
 */
package com.dralanix.uniwebview

class SetBuiltInZoomControls(private val enabled: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.settings.builtInZoomControls = enabled
    }
}
