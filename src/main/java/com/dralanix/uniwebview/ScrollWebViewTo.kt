/*
 * Applied to a container, scrolls its web view to (x, y), animating only when animated is true.
 */
package com.dralanix.uniwebview

class ScrollWebViewTo(private val x: Int,
                             private val y: Int,
                             private val animated: Boolean) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.scrollTo(x, y, animated)
    }
}
