/*
 * Holds ten lists of tracker strings, one per ad event kind, and gives them value semantics.
 * Kotlin arrays compare and hash by identity, so equals(), hashCode() and toString() are written
 * out to use the arrays' contents instead.
 */
package io.tormera.sdk

class StorableAdTracker(
    @JvmField val impression: Array<String>,
    @JvmField val rewardClick: Array<String>,
    @JvmField val rewardImpression: Array<String>,
    @JvmField val skip: Array<String>,
    @JvmField val adReward: Array<String>,
    @JvmField val videoStart: Array<String>,
    @JvmField val video1stQuartile: Array<String>,
    @JvmField val videoMidpoint: Array<String>,
    @JvmField val video3rdQuartile: Array<String>,
    @JvmField val videoEnd: Array<String>) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if(other !is StorableAdTracker) return false

        // contentEquals compares element by element in order, so the same strings in a different
        // order, or with an extra duplicate, make two trackers unequal.
        if (!impression.contentEquals(other.impression)) return false
        if (!rewardClick.contentEquals(other.rewardClick)) return false
        if (!rewardImpression.contentEquals(other.rewardImpression)) return false
        if (!skip.contentEquals(other.skip)) return false
        if (!adReward.contentEquals(other.adReward)) return false
        if (!videoStart.contentEquals(other.videoStart)) return false
        if (!video1stQuartile.contentEquals(other.video1stQuartile)) return false
        if (!videoMidpoint.contentEquals(other.videoMidpoint)) return false
        if (!video3rdQuartile.contentEquals(other.video3rdQuartile)) return false
        if (!videoEnd.contentEquals(other.videoEnd)) return false

        return true
    }

    /**
     * Combines each array's content hash with the 31 multiplier, in the same field order as
     * equals(), so equal trackers always give equal hashes and work as map keys or set members.
     */
    override fun hashCode(): Int {
        var result = impression.contentHashCode()
        result = 31 * result + rewardClick.contentHashCode()
        result = 31 * result + rewardImpression.contentHashCode()
        result = 31 * result + skip.contentHashCode()
        result = 31 * result + adReward.contentHashCode()
        result = 31 * result + videoStart.contentHashCode()
        result = 31 * result + video1stQuartile.contentHashCode()
        result = 31 * result + videoMidpoint.contentHashCode()
        result = 31 * result + video3rdQuartile.contentHashCode()
        result = 31 * result + videoEnd.contentHashCode()
        return result
    }

    /**
     * contentToString prints each array's elements, such as [a, b], instead of the array's type
     * and identity hash.
     */
    override fun toString(): String {
        return "StorableAdTracker(impression=${impression.contentToString()}, rewardClick=${rewardClick.contentToString()}, rewardImpression=${rewardImpression.contentToString()}, skip=${skip.contentToString()}, adReward=${adReward.contentToString()}, videoStart=${videoStart.contentToString()}, video1stQuartile=${video1stQuartile.contentToString()}, videoMidpoint=${videoMidpoint.contentToString()}, video3rdQuartile=${video3rdQuartile.contentToString()}, videoEnd=${videoEnd.contentToString()})"
    }
}
