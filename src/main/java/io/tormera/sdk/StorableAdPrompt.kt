package io.tormera.sdk

/** Stored prompt settings of an ad (columns configpromptplayback, configpromptdismiss). */
data class StorableAdPrompt(
    @JvmField val playback: Boolean,
    @JvmField val dismiss: Boolean,
)
