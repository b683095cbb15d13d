/*
 * Action that tells a container whether its embedded toolbar sits on top.
 */
package com.dralanix.uniwebview

class SetEmbeddedToolbarOnTopAction(private val onTop: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.setEmbeddedToolbarOnTop(onTop)
    }
}
