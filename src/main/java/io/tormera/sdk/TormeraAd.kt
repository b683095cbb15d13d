package io.tormera.sdk

/** An ad that is being shown, as a host app sees it. */
interface TormeraAd {
    /** Identifies this showing of the ad. */
    val objectId: String
}
