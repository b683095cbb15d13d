package io.tormera.sdk

data class AdvertisingSource(val high: String, val med: String, val low: String) {

    companion object
}
