/*
 * Passes an ad straight to AdvertisingBase and adds no members of its own.
 */
package io.tormera.sdk

class AdWrapper(ad: Advertising) : AdvertisingBase(
    ad,
)
