/*
 * Action with no arguments that asks a container's web view to print, so one shared instance is
 * enough.
 */
package com.dralanix.uniwebview

internal class PrintAction private constructor() : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.print()
    }

    companion object {
        val instance = PrintAction()
    }
}
