package com.dralanix.uniwebview

internal class InitOmsdkSessionAction(
    val sessionName: String
) : () -> Unit {
    /**
     * Needs no container; the session name goes to the shared OMIDAdsManager.
     */
    override fun invoke() {
        OMIDAdsManager.instance.initSession(sessionName)
    }
}
