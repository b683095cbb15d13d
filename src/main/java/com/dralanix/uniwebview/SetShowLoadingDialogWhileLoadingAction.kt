/*
 * Action on a container that turns its loading dialog during page loads on or off.
 */
package com.dralanix.uniwebview

internal class SetShowLoadingDialogWhileLoadingAction(
    val enabled: Boolean
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.setShowLoadingDialogWhileLoading(enabled)
    }
}
