/*
 * Action that turns the container web view's horizontal scroll bar on or off when invoked.
 */
package com.dralanix.uniwebview

class SetHorizontalScrollBarAction(val enabled: Boolean)
    : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.isHorizontalScrollBarEnabled = enabled
    }
}
