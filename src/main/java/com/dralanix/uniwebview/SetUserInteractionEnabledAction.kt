/*
 * Action on a container that turns user interaction with it on or off.
 */
package com.dralanix.uniwebview

internal class SetUserInteractionEnabledAction(
    val enabled: Boolean
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.setUserInteractionEnabled(enabled)
    }
}
