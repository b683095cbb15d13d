/*
 * Action passing four stored color components, in r, g, b, a order, to the toolbar's
 * setTitleTextColor.
 */
package com.dralanix.uniwebview

class SetToolbarTitleTextColorAction(private val r: Float, private val g: Float, private val b: Float, private val a: Float): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.toolbar.setTitleTextColor(r, g, b, a)
    }
}
