/*
 * Holds a store id plus an optional icon URL and store name, exposed as Java fields.
 */
package io.tormera.sdk

data class StorableTargetApp(
    @JvmField val storeId: String,
    @JvmField val iconUrl: String?,
    @JvmField val storeName: String?
)
