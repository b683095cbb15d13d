/*
 * Action with no arguments that reloads a container's web view, so one shared instance is enough.
 */
package com.dralanix.uniwebview

internal class ReloadAction private constructor() : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.reload()
    }

    companion object {
        val instance = ReloadAction()
    }
}
