package com.dralanix.uniwebview

/**
 * Drops the string show returns; HideContainer keeps it for the caller.
 */
class HideContainerAction(val fade: Boolean, val edge: Int, val duration: Float, val identifier: String)
    : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.show(false, fade, edge, duration, identifier)
    }
}
