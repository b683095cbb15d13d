/*
 * Writes the universal-access-from-file-URLs flag into the global setting rather than into one
 * container's web view settings.
 */
package com.dralanix.uniwebview

internal class SetAllowUniversalAccessFromFileUrlsAction(private val allowUniversalAccessFromFileUrls: Boolean): () -> Unit {
    override fun invoke() {
        @Suppress("DEPRECATION")
        UniWebView.GlobalSetting.allowUniversalAccessFromFileURLs = allowUniversalAccessFromFileUrls
    }

}
