/*
 * Holds one domain and, when invoked with a container, passes it to that container's web view as a
 * permission trust domain.
 */
package com.dralanix.uniwebview

internal class AddPermissionTrustDomainAction(private val domain: String): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.addPermissionTrustDomain(domain)
    }

}
