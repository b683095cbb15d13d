/*
 * Store identity of an app: its id, its name and an optional icon URL.
 */
package io.tormera.sdk

data class TargetApp(
    val storeId: String,
    val storeName: String,
    val iconUrl: String?,
) {
    companion object
}
