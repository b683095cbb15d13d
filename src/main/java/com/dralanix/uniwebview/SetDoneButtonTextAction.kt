/*
 * Action that sets the done button text on a container's toolbar.
 */
package com.dralanix.uniwebview

class SetDoneButtonTextAction(private val text: String): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.toolbar.setDoneButtonText(text)
    }
}
