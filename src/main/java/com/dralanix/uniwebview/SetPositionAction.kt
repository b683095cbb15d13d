/*
 * Action on a container that moves it to the given left and top values.
 */
package com.dralanix.uniwebview

internal class SetPositionAction(
    val left: Int,
    val top: Int
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.setPosition(left, top)
    }
}
