/*
 * Action that looks up a session by id and sets its private mode; an unknown id does nothing.
 */
package com.dralanix.uniwebview

class SetAuthenticationSessionPrivateModeAction(private val sessionId: String,
                                                private val privateMode: Boolean): () -> Unit {
    override fun invoke() {
        AuthenticationSessionManager.instance.getUniWebViewAuthenticationSession(sessionId)?.setPrivateMode(privateMode)
    }
}
