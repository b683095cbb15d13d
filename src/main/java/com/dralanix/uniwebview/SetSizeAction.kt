/*
 * Action on a container that passes a width and height to its setSize.
 */
package com.dralanix.uniwebview

internal class SetSizeAction(
    val width: Int,
    val height: Int
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.setSize(width, height)
    }
}
