package io.tormera.sdk

data class StorableTargetApp(
    val storeId: String,
    val iconUrl: String?,
    val storeName: String?
)
