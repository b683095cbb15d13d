/*
 * Shows the safe-browsing object registered under name; an unknown name does nothing.
 */
package com.dralanix.uniwebview

class ShowSafeBrowsing(private val name: String) : () -> Unit {
    override fun invoke() {
        SafeBrowsingManager.instance.getUniWebViewSafeBrowsing(name)?.show()
    }
}
