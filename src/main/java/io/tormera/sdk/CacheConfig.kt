/*
 * Receives cache settings parsed by Gson, with each field mapped to a snake_case JSON key through
 * SerializedName. All fields are nullable and start as null, so a key missing from the JSON leaves
 * its field null rather than a default number or flag. Of the six settings, only max_ads is
 * readable outside the class, through maxUnitsCount. The rest take part only in equals, hashCode
 * and toString.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

class CacheConfig {
    @SerializedName("max_ads")
    private var maxAds: Int? = null

    @SerializedName("max_size")
    private var maxSize: Int? = null

    @SerializedName("delay_session_start")
    private var delaySessionStart: Int? = null

    @SerializedName("force_fill")
    private var forceFill: Boolean? = null

    @SerializedName("force_refresh")
    private var forceRefresh: Boolean? = null

    @SerializedName("cellular_enabled")
    private var cellularEnabled: Boolean? = null

    /**
     * Returns null when max_ads was absent from the parsed JSON.
     */
    fun maxUnitsCount(): Int? = maxAds

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CacheConfig) return false
        if (maxAds != other.maxAds) return false
        if (maxSize != other.maxSize) return false
        if (delaySessionStart != other.delaySessionStart) return false
        if (forceFill != other.forceFill) return false
        if (forceRefresh != other.forceRefresh) return false
        if (cellularEnabled != other.cellularEnabled) return false
        return true
    }

    override fun hashCode(): Int {
        // Null fields contribute 0, so a config with every field null hashes to 0.
        var result = maxAds?.hashCode() ?: 0
        result = 31 * result + (maxSize?.hashCode() ?: 0)
        result = 31 * result + (delaySessionStart?.hashCode() ?: 0)
        result = 31 * result + (forceFill?.hashCode() ?: 0)
        result = 31 * result + (forceRefresh?.hashCode() ?: 0)
        result = 31 * result + (cellularEnabled?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CacheConfigDTO(" +
                "maxAds=$maxAds, " +
                "maxSize=$maxSize, " +
                "delaySessionStart=$delaySessionStart, " +
                "forceFill=$forceFill, " +
                "forceRefresh=$forceRefresh, " +
                "cellularEnabled=$cellularEnabled)"
    }
}
