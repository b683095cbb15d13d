/*
 * Action passing four stored color components, in r, g, b, a order, to the container's
 * setBackgroundColor.
 */
package com.dralanix.uniwebview

class SetBackgroundColorAction(private val r: Float, private val g: Float, private val b: Float, private val a: Float):
    (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.setBackgroundColor(r, g, b, a)
    }
}
