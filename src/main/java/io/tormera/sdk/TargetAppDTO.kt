/*
 * Gson-read target app data; the store id is typed non-null, while the icon and store name are
 * nullable.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

data class TargetAppDTO(
    @SerializedName("store_id") val storeId: String,
    @SerializedName("icon") val iconUrl: String?,
    @SerializedName("store_name") val storeName: String?,
)
