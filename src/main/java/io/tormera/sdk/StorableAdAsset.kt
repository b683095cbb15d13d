/*
 * Describes a stored ad asset, which by default is not missing and has null paths.
 */
package io.tormera.sdk

data class StorableAdAsset(
    @JvmField val isMissing: Boolean = false,
    @JvmField val contentPath: String? = null,
    @JvmField val assetPath: String? = null,
)
