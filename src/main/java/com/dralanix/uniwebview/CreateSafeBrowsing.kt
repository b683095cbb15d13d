/*
 * Builds a safe-browsing object for the current Unity activity when invoked; a null name becomes
 * an empty string.
 */
package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer

class CreateSafeBrowsing(private val name: String?, private val url: String?): () -> Unit {
    override fun invoke() {
        UniWebViewSafeBrowsing(
            UnityPlayer.currentActivity,
            url,
            name ?: "",
            DefaultMessageSender()
        )
    }
}
