package io.adn.sdk.internal.data.service

import android.net.Uri

/** Opens an ad's links; each call answers whether something was opened. */
internal interface ExternalLinkNavigator {
    /** Opens the link in a custom tab. */
    fun open(uri: Uri): Boolean

    fun open(url: String): Boolean

    /** Opens an intent: link or any other link with the app that handles it. */
    fun openDeeplink(url: String): Boolean
}
