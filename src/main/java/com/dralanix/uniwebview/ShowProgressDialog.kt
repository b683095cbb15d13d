/*
 * Stateless singleton action that asks a container to show its progress dialog.
 */
package com.dralanix.uniwebview

object ShowProgressDialog : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.showProgressDialog(true)
    }
}
