/*
 * Finds the safe-browsing object under name and sets its toolbar color from the three floats; if
 * none is found, nothing happens.
 */
package com.dralanix.uniwebview

class SetSafeBrowsingToolbarColor(private val name: String,
                                  private val red: Float,
                                  private val green: Float,
                                  private val blue: Float): () -> Unit {
    override fun invoke() {
        SafeBrowsingManager.instance.getUniWebViewSafeBrowsing(name)?.setToolbarColor(red, green, blue)
    }
}
