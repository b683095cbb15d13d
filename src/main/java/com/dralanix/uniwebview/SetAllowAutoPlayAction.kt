/*
 * Applies the auto-play flag to the shared global setting, not to any single container.
 */
package com.dralanix.uniwebview

internal class SetAllowAutoPlayAction(private val allowAutoPlay: Boolean): () -> Unit {
    override fun invoke() {
        UniWebView.GlobalSetting.allowAutoPlay = allowAutoPlay
    }

}
