/*
 * Holds three optional URLs that Gson fills from the keys high, med and low, and exposes them
 * read-only through getters. Two instances are equal when all three fields match, with both null
 * counting as a match.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

class UrlsDTO {
    @SerializedName("high")
    private var high: String? = null

    @SerializedName("med")
    private var med: String? = null

    @SerializedName("low")
    private var low: String? = null

    fun getHigh() = high

    fun getLow() = low

    fun getMed() = med

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UrlsDTO) return false

        if (high != other.high) return false
        if (med != other.med) return false
        if (low != other.low) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field adds 0, so an instance with all fields null hashes to 0.
        var result = high?.hashCode() ?: 0
        result = 31 * result + (med?.hashCode() ?: 0)
        result = 31 * result + (low?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "UrlsDTO(high=$high, med=$med, low=$low)"
    }
}
