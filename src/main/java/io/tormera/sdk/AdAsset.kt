/*
 * Holds an ad asset's id, URL and whether it is outdated.
 */
package io.tormera.sdk

data class AdAsset(val id: String, val isOutdated: Boolean, val url: String)
