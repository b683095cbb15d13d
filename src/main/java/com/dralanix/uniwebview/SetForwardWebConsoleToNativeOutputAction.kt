/*
 * Action that needs no container and sets the global flag for forwarding web console output to
 * native output.
 */
package com.dralanix.uniwebview

class SetForwardWebConsoleToNativeOutputAction(private val enable: Boolean): () -> Unit {
    override fun invoke() {
        UniWebView.GlobalSetting.setForwardWebConsoleToNativeOutput(enable)
    }
}
