/*
 * Action on a container that sets its web view's text zoom, a percentage where 100 is normal size.
 */
package com.dralanix.uniwebview

internal class SetTextZoomAction(
    val zoom: Int
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.settings.textZoom = zoom
    }
}
