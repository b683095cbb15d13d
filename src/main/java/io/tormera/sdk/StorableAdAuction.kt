/*
 * Value holder for an auction's bid figures and platform, with field-by-field equality and a
 * matching hash.
 */
package io.tormera.sdk

class StorableAdAuction(
    @JvmField val bidCpi: Double,
    @JvmField val bidCpm: Int,
    @JvmField val platform: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StorableAdAuction) return false
        // compareTo gives a total ordering, so NaN equals NaN while 0.0 and -0.0 differ, which
        // matches Double.hashCode.
        if (bidCpi.compareTo(other.bidCpi) != 0) return false
        if (bidCpm != other.bidCpm) return false
        if (platform != other.platform) return false
        return true
    }

    override fun hashCode(): Int {
        var result = bidCpi.hashCode()
        // Standard 31-multiplier combination of the three field hashes.
        result = 31 * result + bidCpm.hashCode()
        result = 31 * result + platform.hashCode()
        return result
    }

    override fun toString(): String {
        return "StorableAdAuction(bidCpi=$bidCpi, bidCpm=$bidCpm, platform=$platform)"
    }
}
