/*
 * Holds lists of strings for each ad event (impressions, reward, skip and video progress
 * quartiles), with an empty companion object for extensions.
 */
package io.tormera.sdk

data class AdvertisingTracker(
    val impression: List<String>,
    val rewardClick: List<String>,
    val rewardImpression: List<String>,
    val skip: List<String>,
    val adReward: List<String>,
    val videoStart: List<String>,
    val video1stQuartile: List<String>,
    val videoMidpoint: List<String>,
    val video3rdQuartile: List<String>,
    val videoEnd: List<String>,
) {
    companion object
}
