/*
 * Parses a JSON result string once and reads its "result" key as a Boolean or a String.
 */
package com.dralanix.uniwebview

import org.json.JSONObject

internal class UniWebViewChannelMethodReturnValue(val resultStr: String) {
    /**
     * Malformed input throws a JSONException here, at construction, before any getter runs.
     */
    private val json = JSONObject(resultStr)


    /**
     * Throws a JSONException when the key is missing or cannot be read as this type.
     */
    fun getBoolValue(): Boolean = json.getBoolean(RESULT_KEY)

    fun getStringValue(): String = json.getString(RESULT_KEY)

    companion object {
        const val RESULT_KEY = "result"
    }
}
