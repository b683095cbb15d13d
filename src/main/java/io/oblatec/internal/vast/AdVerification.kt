package io.oblatec.internal.vast

import com.google.gson.annotations.SerializedName

/**
 * A verification script of a VAST ad: its vendor, script URL and parameters
 */
data class AdVerification(
    val vendor: String? = null,
    @SerializedName("javascript_resource_url")
    val javascriptResourceUrl: String? = null,
    @SerializedName("verification_parameters")
    val verificationParameters: String? = null
)
