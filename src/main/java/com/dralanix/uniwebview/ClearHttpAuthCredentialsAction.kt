/*
 * Action that needs no container and clears HTTP auth credentials for one username and password,
 * using Unity's current activity.
 */
package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer

class ClearHttpAuthCredentialsAction(private val username: String, private val password: String): () -> Unit {
    override fun invoke() {
        UniWebView.clearHttpAuthUsernamePassword(UnityPlayer.currentActivity, username, password)
    }
}
