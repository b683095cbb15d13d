/*
 * Switches web contents debugging for every web view in the app at once, so it needs no container.
 */
package com.dralanix.uniwebview

import android.webkit.WebView

internal class SetWebContentsDebuggingEnabledAction(
    val enabled: Boolean
) : () -> Unit {
    override fun invoke() {
        WebView.setWebContentsDebuggingEnabled(enabled)
    }
}
