/*
 * Sets whether a gesture may dismiss the spinner, on the container itself rather than on its web
 * view.
 */
package com.dralanix.uniwebview

internal class SetAllowUserDismissSpinnerByGestureAction(private val allowUserDismissSpinnerByGesture: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.allowUserDismissSpinnerByGesture = allowUserDismissSpinnerByGesture
    }

}
