/*
 * Action on a container that sets the text it shows while loading.
 */
package com.dralanix.uniwebview

internal class SetLoadingTextAction(
    val text: String
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.setLoadingText(text)
    }
}
