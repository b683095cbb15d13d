/*
 * Action that sets the web view's default font size to the stored integer.
 */
package com.dralanix.uniwebview

class SetDefaultFontSizeAction(private val fontSize: Int): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.defaultFontSize = fontSize
    }
}
