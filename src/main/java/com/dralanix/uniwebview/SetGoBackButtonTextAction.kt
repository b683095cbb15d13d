/*
 * Action that sets the go-back button text on a container's toolbar.
 */
package com.dralanix.uniwebview

class SetGoBackButtonTextAction(private val text: String): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.toolbar.setGoBackButtonText(text)
    }
}
