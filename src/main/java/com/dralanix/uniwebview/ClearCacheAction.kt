/*
 * Singleton action that calls clearCache(true) on a container's web view.
 */
package com.dralanix.uniwebview

object ClearCacheAction : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.clearCache(true)
    }

}
