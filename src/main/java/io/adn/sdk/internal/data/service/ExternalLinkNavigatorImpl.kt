/*
 * Opens ad links from the given Activity. Plain links go through launchCustomTab after toUri,
 * while deeplinks start an activity: intent-scheme URLs are parsed with Intent.parseUri, and other
 * URLs become an ACTION_VIEW intent. openDeeplink turns any Throwable into false.
 */
package io.adn.sdk.internal.data.service

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import io.adn.sdk.internal.common.utils.isIntentUrl
import io.adn.sdk.internal.common.utils.launchCustomTab
import io.adn.sdk.internal.common.utils.toUri

internal class ExternalLinkNavigatorImpl(private val activity: Activity) : ExternalLinkNavigator {

    private fun openIntentUri(url: String) {
        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        // Clearing the parsed component and selector leaves only implicit resolution, which the
        // browsable category added above restricts to browsable handlers.
        intent.component = null
        intent.selector = null
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            activity.startActivity(intent)
        } catch (exception: ActivityNotFoundException) {
            // No handler for the intent: use the browser fallback carried in its extras, if any
            val fallbackUrl = intent.getStringExtra("browser_fallback_url") ?: throw exception
            openUri(fallbackUrl)
        }
    }

    private fun openUri(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
    }

    override fun open(uri: Uri): Boolean {
        return activity.launchCustomTab(uri)
    }

    override fun open(url: String): Boolean {
        // If toUri returns null, the safe-call chain yields null, and comparing with true turns
        // that into false.
        return url.toUri()?.let(::open) == true
    }

    override fun openDeeplink(url: String): Boolean {
        return try {
            if (url.isIntentUrl()) {
                openIntentUri(url)
            } else {
                openUri(url)
            }

            true
        } catch (_: Throwable) {
            false
        }
    }
}
