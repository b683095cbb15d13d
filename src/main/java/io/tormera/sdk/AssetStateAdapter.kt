/*
 * Converts Advertising.AssetState values to and from a JSON object that carries a "type" string
 * tag, for use with Gson. Serialization writes the tag plus the variant's data. Deserialization
 * reads the tag back and rebuilds the matching variant, so the tag names used by both methods must
 * stay in step.
 */
package io.tormera.sdk

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Adapter for serializing and deserializing [Advertising.AssetState] objects.
 */
class AssetStateAdapter : JsonSerializer<Advertising.AssetState>, JsonDeserializer<Advertising.AssetState> {
    @Throws(JsonParseException::class)
    override fun deserialize(element: JsonElement?, type: Type?, context: JsonDeserializationContext?): Advertising.AssetState {
        // A null element throws a NullPointerException here, and an element that is not a JSON
        // object makes asJsonObject throw an IllegalStateException.
        val jsonObject = element!!.asJsonObject

        // A missing "type" key gives null here, so asString throws a NullPointerException instead
        // of reaching the JsonParseException branch.
        return when (jsonObject["type"].asString) {
            "Fetched" -> {
                Advertising.AssetState.Fetched(
                    jsonObject["assetPath"].asString,
                )
            }
            "Failed" -> {
                Advertising.AssetState.Failed(
                    context!!.deserialize(jsonObject["error"], Throwable::class.java),
                )
            }
            "Missing" -> {
                // The "Missing" tag maps back to EmptyDestination, matching the tag that serialize
                // writes for it.
                Advertising.AssetState.EmptyDestination
            }
            else -> throw JsonParseException("Unknown asset type")
        }
    }

    /**
     * A null source matches no branch, so the result is an empty JSON object with no "type" key.
     */
    override fun serialize(_src: Advertising.AssetState?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        val jsonObject = JsonObject()
        when (_src) {
            is Advertising.AssetState.Fetched -> {
                jsonObject.addProperty("type", "Fetched")
                jsonObject.addProperty("assetPath", _src.assetPath)
            }
            is Advertising.AssetState.Failed -> {
                jsonObject.addProperty("type", "Failed")
                // The error is written by a new Gson instance rather than through the context,
                // then parsed back into a tree so it can be added as a child element.
                jsonObject.add("error", JsonParser.parseString(Gson().toJson(_src.error)))
            }
            is Advertising.AssetState.EmptyDestination -> {
                jsonObject.addProperty("type", "Missing")
            }
            else -> Unit
        }

        return jsonObject
    }
}
