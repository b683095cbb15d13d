/*
 * Action mapping a boolean to the web view's over-scroll mode: true gives always, false gives
 * never.
 */
package com.dralanix.uniwebview

import android.view.View

class SetOverScrollModeAction(private val enabled: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.overScrollMode = if (enabled) View.OVER_SCROLL_ALWAYS else View.OVER_SCROLL_NEVER
    }
}
