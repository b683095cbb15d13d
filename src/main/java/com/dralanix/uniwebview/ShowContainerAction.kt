/*
 * Shows the container with the stored fade, edge, duration and identifier, passing true first and
 * discarding the call's result.
 */
package com.dralanix.uniwebview

class ShowContainerAction(private val fade: Boolean, private val edge: Int,
                    private val duration: Float, private val identifier: String?) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.show(true, fade, edge, duration, identifier)
    }
}
