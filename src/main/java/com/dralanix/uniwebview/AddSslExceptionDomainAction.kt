/*
 * Action that adds a stored domain to a container's web view SSL exceptions.
 */
package com.dralanix.uniwebview

class AddSslExceptionDomainAction(private val domain: String): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.addSslExceptionDomain(domain)
    }
}
