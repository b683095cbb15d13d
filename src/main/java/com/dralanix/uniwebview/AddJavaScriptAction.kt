/*
 * Wraps a script name and source as an action that hands both to a container's web view.
 */
package com.dralanix.uniwebview

internal class AddJavaScriptAction(private val name: String, private val source: String): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.addJavaScript(name, source)
    }

}
