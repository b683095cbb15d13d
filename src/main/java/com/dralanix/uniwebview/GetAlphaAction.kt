/*
 * Singleton action that returns the container's alpha value, boxed as Any?.
 */
package com.dralanix.uniwebview

object GetAlphaAction: (UniWebViewContainer) -> Any? {
    override fun invoke(container: UniWebViewContainer): Any? {
        return container.alpha
    }
}
