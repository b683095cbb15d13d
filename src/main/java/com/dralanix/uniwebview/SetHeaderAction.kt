/*
 * Action that stores one header name and value and sets them on the container's web view when
 * invoked.
 */
package com.dralanix.uniwebview

class SetHeaderAction(val headerName: String, val headerValue: String)
    : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.setHeader(headerName, headerValue);
    }
}
