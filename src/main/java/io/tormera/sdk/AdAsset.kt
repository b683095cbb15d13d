package io.tormera.sdk

internal data class AdAsset(val id: String, val isOutdated: Boolean, val url: String)
