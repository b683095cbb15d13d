/*
 * Action on a container that asks its web view to drop one domain from its permission trust
 * domains.
 */
package com.dralanix.uniwebview

internal class RemovePermissionTrustDomainAction(
    val domain: String
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.removePermissionTrustDomain(domain)
    }
}
