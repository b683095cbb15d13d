/*
 * Action that sets the go-forward button text on a container's toolbar.
 */
package com.dralanix.uniwebview

class SetGoForwardButtonTextAction(private val text: String): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.toolbar.setGoForwardButtonText(text)
    }
}
