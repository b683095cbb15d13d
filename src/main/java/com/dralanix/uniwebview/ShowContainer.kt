package com.dralanix.uniwebview

// Shows the container and hands back the result of the show call.
class ShowContainer(private val fade: Boolean, private val edge: Int,
                    private val duration: Float, private val identifier: String?) : (UniWebViewContainer) -> Any? {
    /**
     * Always passes true as the first argument, and returns the result of show to the caller.
     */
    override fun invoke(container: UniWebViewContainer): Any? {
        return container.show(true, fade, edge, duration, identifier)
    }
}
