/*
 * Ends the impression with the stored id through the shared OMIDAdsManager instance.
 */
package com.dralanix.uniwebview

internal class StopImpressionAction(private val impressionId: String): () -> Unit {
    override fun invoke() = OMIDAdsManager.instance.stopImpression(impressionId)
}
