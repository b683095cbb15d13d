/*
 * Updates the global JavaScript-open-window flag and so takes no container argument, unlike the
 * per-container actions.
 */
package com.dralanix.uniwebview

internal class SetAllowJavaScriptOpenWindowAction(private val allowJavaScriptOpenWindow: Boolean): () -> Unit {
    override fun invoke() {
        UniWebView.GlobalSetting.allowJavaScriptOpenWindow = allowJavaScriptOpenWindow
    }
}
