/*
 * Singleton action that calls remove() on whichever container it is given.
 */
package com.dralanix.uniwebview

object RemoveContainerAction : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.remove()
    }
}
