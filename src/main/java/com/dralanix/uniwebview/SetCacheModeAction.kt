/*
 * Action that converts a Unity cache mode number through UniWebView, then sets it on the web
 * view's settings.
 */
package com.dralanix.uniwebview

class SetCacheModeAction(private val unityCacheMode: Int): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.settings.cacheMode = UniWebView.cacheModeFromUnityCacheMode(unityCacheMode)
    }
}
