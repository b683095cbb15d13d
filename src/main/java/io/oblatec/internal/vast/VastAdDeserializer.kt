/*
 * Builds a VastAd from a Gson JSON tree, reading every key leniently so that missing, null or
 * wrongly typed values fall back to the defaults of a no-argument VastAd. deserialize makes one
 * default instance and passes each key through the opt helpers. Every helper first goes through
 * getElement, so absent keys and JSON nulls behave the same. Text fields also accept numbers,
 * numeric fields also accept numeric strings, and list fields hand each entry back to the Gson
 * context.
 */
package io.oblatec.internal.vast

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

internal class VastAdDeserializer : JsonDeserializer<VastAd> {

    // Missing keys and explicit JSON nulls are both treated as absent.
    fun getElement (obj: JsonObject, name: String): JsonElement? {
        val element = obj[name]
        return element.takeUnless { it == null || it.isJsonNull }
    }

    fun optString (obj: JsonObject, name: String, fallback: String?): String? {
        val element = getElement(obj,name) ?: return fallback
        return when {
            // Numbers are turned into text, so a numeric value such as 5 comes back as text rather
            // than the fallback.
            element.isJsonPrimitive && element.asJsonPrimitive.isString -> element.asString
            element.isJsonPrimitive && element.asJsonPrimitive.isNumber -> element.asNumber.toString()
            else -> fallback
        }
    }

    fun optDouble(obj: JsonObject, name: String, fallback: Double): Double {
        val element = getElement(obj, name) ?: return fallback
        return when {
            element.isJsonPrimitive && element.asJsonPrimitive.isNumber -> element.asDouble
            // A string such as "1.5" parses to 1.5, while "abc" gives the fallback; booleans,
            // arrays and objects also give the fallback.
            element.isJsonPrimitive && element.asJsonPrimitive.isString -> element.asString.toDoubleOrNull() ?: fallback
            else -> fallback
        }
    }

    fun optFloat(obj: JsonObject, name: String, fallback: Float): Float {
        val element = getElement(obj, name) ?: return fallback
        return when {
            // Same rules as optDouble, but the value is narrowed to Float, so a very precise JSON
            // number can lose digits.
            element.isJsonPrimitive && element.asJsonPrimitive.isNumber -> element.asFloat
            element.isJsonPrimitive && element.asJsonPrimitive.isString -> element.asString.toFloatOrNull() ?: fallback
            else -> fallback
        }
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext
    ): VastAd {
        // An array, primitive or null input produces a VastAd with every default instead of
        // throwing.
        if (json == null || !json.isJsonObject) return VastAd()
        val obj = json.asJsonObject
        // One default instance supplies the fallback for every key, so any missing field keeps the
        // value from the VastAd constructor.
        val defaults = VastAd()

        val payload = optText(obj, "payload", defaults.payload)
        val cpm = optDouble(obj, "cpm", defaults.cpm)
        val adm = optText(obj, "adm", defaults.adm)
        val mediaFile = optText(obj, "media_file", defaults.mediaFile)
        val companionHtmlResource = optText(obj, "companion_html_resource", defaults.companionHtmlResource)
        val companionStaticResource = optText(obj, "companion_static_resource", defaults.companionStaticResource)
        // All three tracking lists use the TrackingEvent element type, and each falls back on its
        // own.
        val impressionTracking = optList(obj, "impression_tracking", TrackingEvent::class.java, context, defaults.impressionTracking)
        val clickTracking = optList(obj, "click_tracking", TrackingEvent::class.java, context, defaults.clickTracking)
        val trackingEvents = optList(obj, "tracking_events", TrackingEvent::class.java, context, defaults.trackingEvents)
        val adVerifications = optList(obj, "ad_verifications", AdVerification::class.java, context, defaults.adVerifications)
        val clickThrough = optText(obj, "click_through", defaults.clickThrough)
        val rewardGrantedCallbackUrl = optString(obj, "reward_granted_callback_url", defaults.rewardGrantedCallbackUrl)
        val rewardRejectedCallbackUrl = optString(obj, "reward_rejected_callback_url", defaults.rewardRejectedCallbackUrl)
        val mediaFileSpeed = optFloat(obj, "media_file_speed", defaults.mediaFileSpeed)

        // Arguments are positional and must follow VastAd's constructor order; several
        // neighbouring String parameters would silently swap if the order changed.
        return VastAd(
            payload,
            cpm,
            adm,
            mediaFile,
            companionHtmlResource,
            companionStaticResource,
            impressionTracking,
            clickTracking,
            trackingEvents,
            adVerifications,
            clickThrough,
            rewardGrantedCallbackUrl,
            rewardRejectedCallbackUrl,
            mediaFileSpeed
        )
    }


    // Array entries that fail to deserialize are skipped rather than failing the whole list.
    fun <T : Any> optList(
        obj: JsonObject,
        name: String,
        elementType: Class<T>,
        context: JsonDeserializationContext,
        fallback: List<T>?
    ): List<T>? {
        val element = getElement(obj, name) ?: return fallback
        // A single object where an array is expected yields the fallback, not a one-element list.
        if (!element.isJsonArray) return fallback
        // Entries that deserialize to null are dropped as well, so [good, bad, good] gives two
        // items; an empty array gives an empty list, not the fallback.
        return element.asJsonArray.mapNotNull { child -> try { context.deserialize<T>(child, elementType) } catch (ignore: Exception) { null } }
    }

    /**
     * Applies the same string-or-number rule as optString.
     */
    fun optText(obj: JsonObject, name: String, fallback: String?): String? {
        val element = getElement(obj, name) ?: return fallback
        return when {
            element.isJsonPrimitive && element.asJsonPrimitive.isString -> element.asString
            element.isJsonPrimitive && element.asJsonPrimitive.isNumber -> element.asNumber.toString()
            else -> fallback
        }
    }
}
