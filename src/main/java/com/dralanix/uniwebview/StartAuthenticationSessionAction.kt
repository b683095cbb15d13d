/*
 * Action that looks up a session by id and starts it; an unknown id does nothing.
 */
package com.dralanix.uniwebview

class StartAuthenticationSessionAction(private val sessionId: String): () -> Unit {
    override fun invoke() {
        AuthenticationSessionManager.instance.getUniWebViewAuthenticationSession(sessionId)?.start()
    }
}
