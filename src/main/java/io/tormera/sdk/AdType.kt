package io.tormera.sdk

/** The kind of ad a host app shows. */
enum class AdType {
    INTERSTITIAL, REWARDED
}
