/*
 * Stateless singleton action that dismisses the given container's progress dialog, passing true.
 */
package com.dralanix.uniwebview

object DismissProgressDialogAction : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.dismissProgressDialog(true)
    }
}
