package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer

class CreateAuthenticationSessionAction(private val authenticationUrl: String,
                                        private val callbackUrlScheme: String,
                                        private val sessionId: String): () -> Unit {
    override fun invoke() {
        // The activity is read when invoked, not when the action is created.
        // The constructed object is not kept; other actions look sessions up by sessionId.
        UniWebViewAuthenticationSession(UnityPlayer.currentActivity, authenticationUrl, callbackUrlScheme, sessionId, DefaultMessageSender())
    }
}
