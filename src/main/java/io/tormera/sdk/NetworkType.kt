package io.tormera.sdk

import java.util.Locale

/** The transport of the current connection. */
enum class NetworkType {
    WIFI, CELLULAR, ETHERNET, UNKNOWN;

    val asString: String get() = name.lowercase(Locale.ROOT)
}
