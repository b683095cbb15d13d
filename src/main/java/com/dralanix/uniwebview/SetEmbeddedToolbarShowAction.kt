/*
 * Action on a container that shows or hides its embedded toolbar.
 */
package com.dralanix.uniwebview

internal class SetEmbeddedToolbarShowAction(
    val shown: Boolean,
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.setEmbeddedToolbarShow(shown)
    }
}
