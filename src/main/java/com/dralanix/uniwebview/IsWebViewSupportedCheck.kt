/*
 * Stateless callable that reports whether the current Unity activity can host a web view, so one
 * shared instance serves every caller.
 */
package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer

internal class IsWebViewSupportedCheck private constructor(): () -> Boolean {
    override fun invoke(): Boolean {
        return UniWebView.isWebViewSupported(UnityPlayer.currentActivity)
    }

    companion object {
        val instance = IsWebViewSupportedCheck()
    }
}
