package io.tormera.sdk

data class StorableAdAsset(
    val isMissing: Boolean = false,
    val contentPath: String? = null,
    val assetPath: String? = null,
)
