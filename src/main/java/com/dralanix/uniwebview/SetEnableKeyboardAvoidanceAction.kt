/*
 * Action that needs no container and sets the global keyboard avoidance flag in
 * UniWebView.GlobalSetting.
 */
package com.dralanix.uniwebview

class SetEnableKeyboardAvoidanceAction(private val enable: Boolean): () -> Unit {
    override fun invoke() {
        UniWebView.GlobalSetting.setEnableKeyboardAvoidance(enable)
    }
}
