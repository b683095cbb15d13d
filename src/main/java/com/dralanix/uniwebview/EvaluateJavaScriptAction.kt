/*
 * Action that runs a stored script in a container's web view, passing the stored callbackName with
 * it.
 */
package com.dralanix.uniwebview

class EvaluateJavaScriptAction(private val script: String,
                               private val callbackName: String): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.evaluateJavaScript(script, callbackName)
    }
}
