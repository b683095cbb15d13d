/*
 * Gson-mapped manifest made of meta, config and an optional ads list. The nested ConfigDTO groups
 * the ad, cache and tracker settings.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

data class ManifestDTO(
    @SerializedName("meta")
    val meta: MetaDTO,
    @SerializedName("config")
    val config: ConfigDTO,
    @SerializedName("ads")
    val ads: List<AdDTO>? = null
) {
    data class ConfigDTO(
        @SerializedName("ads")
        val ads: ConfigTypesDTO<AdConfigDTO.ConfigDTO>,
        @SerializedName("cache")
        val cache: ConfigTypesDTO<CacheConfig>,
        @SerializedName("tracker")
        val tracker: TrackerConfig?
    )
}
