package com.dralanix.uniwebview

import android.app.Activity
import android.graphics.Color
import android.net.Uri
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent

/**
 * Opens a URL in a custom tab of the device's browser. It registers itself under its name; the game
 * hears "SafeBrowsingFinished" when the tab is closed.
 */
class UniWebViewSafeBrowsing(private val activity: Activity, private val url: String?, private val name: String,
                             private val messageSender: DefaultMessageSender) {
    private var toolbarColor: Int? = null

    init {
        SafeBrowsingManager.instance.set(this, name)
    }

    /** Colour channels from 0 to 1. */
    fun setToolbarColor(red: Float, green: Float, blue: Float) {
        toolbarColor = Color.rgb((red * 255).toInt(), (green * 255).toInt(), (blue * 255).toInt())
    }

    fun show() {
        val builder = CustomTabsIntent.Builder()
        toolbarColor?.let { builder.setDefaultColorSchemeParams(CustomTabColorSchemeParams.Builder().setToolbarColor(it).build()) }
        builder.build().launchUrl(activity, Uri.parse(url ?: ""))
        whenGameResumes(activity) {
            SafeBrowsingManager.instance.remove(name)
            messageSender.send(name, "SafeBrowsingFinished", url ?: "")
        }
    }
}
