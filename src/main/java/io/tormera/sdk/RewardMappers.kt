/*
 * Maps a Reward to a TormeraReward that carries only its id.
 */
package io.tormera.sdk

fun Reward.toTormeraReward() = TormeraReward(id)
