/*
 * Groups three strings tagged high, medium and low; the empty companion allows extensions.
 */
package io.tormera.sdk

data class AdvertisingSource(val high: String, val medium: String, val low: String) {

    companion object
}
