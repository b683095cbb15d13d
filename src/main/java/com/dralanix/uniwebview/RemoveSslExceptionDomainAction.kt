/*
 * Action on a container that asks its web view to drop one domain from its SSL exception domains.
 */
package com.dralanix.uniwebview

internal class RemoveSslExceptionDomainAction(
    val domain: String
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.removeSslExceptionDomain(domain)
    }
}
