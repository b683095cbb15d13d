/*
 * Takes no container: invoking it applies the stored flag through UniWebView's global JavaScript
 * setting.
 */
package com.dralanix.uniwebview

class SetJavaScriptEnabledAction(val enabled: Boolean): () -> Unit {
    override fun invoke() {
        UniWebView.GlobalSetting.setJavaScriptEnabled(enabled)
    }
}
