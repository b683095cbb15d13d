package io.tormera.sdk

import java.util.Locale

/** What made the SDK fetch the manifest; sent with the manifest analytics events. */
enum class FetchTrigger {
    SYNCHRONOUS_INITIALISATION, ASYNCHRONOUS_INITIALISATION, NETWORK_STATE_CHANGE, APP_STATE_CHANGE;

    val value: String get() = name.lowercase(Locale.ROOT)
}
