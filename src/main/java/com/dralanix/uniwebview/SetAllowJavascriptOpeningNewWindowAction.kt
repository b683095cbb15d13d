/*
 * Action on a container that sets whether page scripts may open new windows.
 */
package com.dralanix.uniwebview

internal class SetAllowJavascriptOpeningNewWindowAction(
    val allowed: Boolean
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        // Multiple-window support is switched on whatever the flag is; only the chrome client
        // receives the allowed value.
        container.webView.settings.setSupportMultipleWindows(true)
        container.webView._webChromeClient.setAllowJavascriptOpeningNewWindow(allowed)
    }
}
