/*
 * Action on a container that sets whether its web view uses a wide viewport, as the viewport meta
 * tag asks.
 */
package com.dralanix.uniwebview

internal class SetUseWideViewPortAction(
    val enabled: Boolean
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.settings.useWideViewPort = enabled
    }
}
