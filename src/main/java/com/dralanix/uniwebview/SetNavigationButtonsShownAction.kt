/*
 * Action that shows or hides the navigation buttons on a container's toolbar.
 */
package com.dralanix.uniwebview

class SetNavigationButtonsShownAction(private val shown: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.toolbar.setNavigationButtonsShow(shown)
    }
}
