/*
 * Reads the system default user agent for the current Unity activity and stores it on UniWebView,
 * logging a critical message if that throws.
 */
package com.dralanix.uniwebview

import android.webkit.WebSettings
import com.unity3d.player.UnityPlayer

internal class SetDefaultUserAgentAction private constructor() : () -> Unit {
    override fun invoke(){
        var errorMessage: String? = null
        try {
            UniWebView.defaultUserAgent = WebSettings.getDefaultUserAgent(UnityPlayer.currentActivity)
            // Returning here skips the critical log, which runs only after a caught exception.
            return
        }
        catch (exception: Exception) {
            errorMessage = exception.message
        }
        Logger.instance.critical("Exception when preparing web view. This usually means there is no web view on the device and the whole UniWebView won't work. $errorMessage")
    }

    companion object {
        val instance = SetDefaultUserAgentAction()
    }
}
