/*
 * Action that copies the stored flag into the container web view's loadWithOverviewMode setting.
 */
package com.dralanix.uniwebview

class SetLoadWithOverviewModeAction(val enabled: Boolean) 
    : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.settings.loadWithOverviewMode = enabled
    }
}
