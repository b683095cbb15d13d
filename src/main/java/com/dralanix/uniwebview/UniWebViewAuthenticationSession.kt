package com.dralanix.uniwebview

import android.app.Activity
import android.content.ActivityNotFoundException
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

/**
 * Signs the player in through a custom tab: it opens the authentication URL, and the service redirects to
 * callbackUrlScheme, which the game's activity receives (its intent-filter names the scheme; the new intent
 * becomes the activity's intent). When the game comes back, "AuthenticationFinished" carries the redirect
 * URL, or "AuthenticationErrorReceived" the error. The session registers itself under its id until then.
 */
class UniWebViewAuthenticationSession(private val activity: Activity, private val authenticationUrl: String,
                                      private val callbackUrlScheme: String, private val sessionId: String,
                                      private val messageSender: DefaultMessageSender) {
    private var privateMode = false

    init {
        AuthenticationSessionManager.instance.set(this, sessionId)
    }

    fun setPrivateMode(privateMode: Boolean) {
        this.privateMode = privateMode
    }

    fun start() {
        val tab = CustomTabsIntent.Builder().build()
        // The extra that newer androidx.browser versions set through setEphemeralBrowsingEnabled.
        if (privateMode) tab.intent.putExtra(EXTRA_ENABLE_EPHEMERAL_BROWSING, true)
        try {
            tab.launchUrl(activity, Uri.parse(authenticationUrl))
        } catch (e: ActivityNotFoundException) {
            finish(null, ERROR_NO_BROWSER, "No browser to open ${e.message}")
            return
        }
        whenGameResumes(activity) { game ->
            val redirect = game.intent?.data
            if (redirect?.scheme == callbackUrlScheme) {
                // Taken from the intent, so that no later session reads it again.
                game.intent.setData(null)
                finish(redirect.toString(), "0", "")
            } else {
                finish(null, ERROR_CANCELED, "The user canceled the authentication session.")
            }
        }
    }

    private fun finish(url: String?, code: String, error: String) {
        AuthenticationSessionManager.instance.remove(sessionId)
        if (url != null) {
            messageSender.send(sessionId, "AuthenticationFinished", url)
        } else {
            messageSender.send(sessionId, "AuthenticationErrorReceived", error, resultCode = code)
        }
    }

    companion object {
        const val EXTRA_ENABLE_EPHEMERAL_BROWSING = "androidx.browser.customtabs.extra.ENABLE_EPHEMERAL_BROWSING"
        const val ERROR_CANCELED = "-1"
        const val ERROR_NO_BROWSER = "-2"
    }
}
