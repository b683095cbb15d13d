/*
 * Data holder for a single asset path; equality compares it.
 */
package io.tormera.sdk

data class AssetInfo(
    val assetPath: String,
)
