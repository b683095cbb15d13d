/*
 * Action that sets the title shown on a container's toolbar.
 */
package com.dralanix.uniwebview

class SetToolbarTitleAction(private val title: String): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.toolbar.setTitle(title)
    }
}
