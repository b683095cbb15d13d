/*
 * Starts an OM impression for resourceUrl on the shared OMIDAdsManager singleton.
 */
package com.dralanix.uniwebview

class StartImpressionAction(private val resourceUrl: String) : () -> Unit {
    override fun invoke() {
        OMIDAdsManager.instance.startImpression(resourceUrl)
    }
}
