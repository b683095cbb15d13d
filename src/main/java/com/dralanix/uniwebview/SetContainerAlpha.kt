/*
 * Applied to a container, sets the container's alpha to the stored value.
 */
package com.dralanix.uniwebview

class SetContainerAlpha(private val alpha: Float): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.setAlpha(alpha)
    }
}
