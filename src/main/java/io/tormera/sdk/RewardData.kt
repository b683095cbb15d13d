/*
 * Pairs an ad identifier with its Advertising, which goes to AdvertisingBase.
 */
package io.tormera.sdk

class RewardData(
    id: String,
    ad: Advertising
) : AdvertisingBase(ad) {

    val adId: String = id
}
