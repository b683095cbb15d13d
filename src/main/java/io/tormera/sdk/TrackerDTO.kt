/*
 * Holds, for each ad event, a list of strings that Gson reads from the JSON key given in its
 * SerializedName. Every list is nullable, so a key missing from the JSON leaves its property null
 * rather than an empty list.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals, hashCode and copy cover all ten lists.
 */
data class TrackerDTO(

    @SerializedName("impression")
    val impression: ArrayList<String>?,

    @SerializedName("reward_click")
    val rewardClick: ArrayList<String>?,

    @SerializedName("reward_impression")
    val rewardImpression: ArrayList<String>?,

    @SerializedName("skip")
    val skip: ArrayList<String>?,

    @SerializedName("ad_reward")
    val adReward: ArrayList<String>?,

    @SerializedName("video_start")
    val videoStart: ArrayList<String>?,

    @SerializedName("video_1st_quartile")
    val video1stQuartile: ArrayList<String>?,

    @SerializedName("video_midpoint")
    val videoMidpoint: ArrayList<String>?,

    @SerializedName("video_3rd_quartile")
    val video3rdQuartile: ArrayList<String>?,

    @SerializedName("video_end")
    val videoEnd: ArrayList<String>?
)
