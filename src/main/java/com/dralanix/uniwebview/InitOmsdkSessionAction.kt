package com.dralanix.uniwebview

internal class InitOmsdkSessionAction(
    val resourceUrl: String
) : () -> Unit {
    /**
     * Needs no container; the resource URL goes to the shared OMIDAdsManager.
     */
    override fun invoke() {
        OMIDAdsManager.instance.initSession(resourceUrl)
    }
}
