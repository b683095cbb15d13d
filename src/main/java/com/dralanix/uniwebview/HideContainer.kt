package com.dralanix.uniwebview

/**
 * Same show call as HideContainerAction, but hands back the string show returns.
 */
class HideContainer(val fade: Boolean, val edge: Int, val duration: Float, val identifier: String)
    : (UniWebViewContainer) -> String {
    override fun invoke(container: UniWebViewContainer): String {
        return container.show(false, fade, edge, duration, identifier)
    }
}
