package io.tormera.sdk

/** The media format of an ad. [Advertising.type] holds its code: 0 for none, 1 for [VIDEO]. */
enum class AdvertisingType(val value: String) {
    VIDEO("video");

    companion object {
        fun from(value: String?): Int = values().indexOfFirst { it.value == value } + 1
    }
}
