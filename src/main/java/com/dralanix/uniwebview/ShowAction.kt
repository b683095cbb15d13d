package com.dralanix.uniwebview

/**
 * Drops the string show returns; ShowAndReturnAction keeps it for the caller.
 */
class ShowAction(val useSafeArea: Boolean, val paddingMode: Int, val duration: Float, val transition: String)
    : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.show(false, useSafeArea, paddingMode, duration, transition)
    }
}
