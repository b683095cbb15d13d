package io.adn.sdk.internal.common.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

/** An Android intent: link, such as intent://path#Intent;scheme=app;end. */
internal fun String.isIntentUrl(): Boolean = startsWith("intent:", ignoreCase = true)

/** Null for a blank string or one without a scheme. */
internal fun String.toUri(): Uri? = Uri.parse(trim()).takeIf { isNotBlank() && it.scheme != null }

/** Opens the link in a custom tab; false when no app can show it. */
internal fun Activity.launchCustomTab(uri: Uri): Boolean =
    try {
        CustomTabsIntent.Builder().build().launchUrl(this, uri)
        true
    } catch (_: ActivityNotFoundException) {
        false
    }
