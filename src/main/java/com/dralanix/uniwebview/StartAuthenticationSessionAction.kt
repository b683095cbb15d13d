package com.dralanix.uniwebview

class StartAuthenticationSessionAction(private val sessionId: String): () -> Unit {
    override fun invoke() {
        val session = AuthenticationSessionManager.instance.getUniWebViewAuthenticationSession(sessionId)
        // If no session is registered under sessionId, nothing starts and no error is raised.
        session?.start()
    }
}
