package com.dralanix.uniwebview

/**
 * Same show call as ShowAction, but hands back the string show returns.
 */
class ShowAndReturnAction(val useSafeArea: Boolean, val paddingMode: Int, val duration: Float, val transition: String)
    : (UniWebViewContainer) -> String {
    override fun invoke(container: UniWebViewContainer): String {
        return container.show(false, useSafeArea, paddingMode, duration, transition)
    }
}
