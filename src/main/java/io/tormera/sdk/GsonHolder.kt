/*
 * Builds one Gson instance that serializes Advertising.AssetState through AssetStateAdapter,
 * exposed to Java as a plain field.
 */
package io.tormera.sdk

import com.google.gson.Gson
import com.google.gson.GsonBuilder

class GsonHolder {
    @JvmField
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(Advertising.AssetState::class.java, AssetStateAdapter())
        .create()
}
