/*
 * A Gson model holding one optional value under the JSON key global.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

data class ConfigTypesDTO<T> (
    @SerializedName("global")
    var global: T? = null
)
