package com.dralanix.uniwebview

import android.net.Uri
import android.webkit.WebResourceRequest

/** A main-frame GET of url, as the browser engine hands it to a WebViewClient. */
internal fun pageRequest(url: String) = object : WebResourceRequest {
    override fun getUrl() = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
