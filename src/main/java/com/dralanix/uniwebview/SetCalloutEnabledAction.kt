/*
 * Action that sets the web view's calloutEnabled flag to the stored value.
 */
package com.dralanix.uniwebview

class SetCalloutEnabledAction(private val enabled: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.calloutEnabled = enabled
    }
}
