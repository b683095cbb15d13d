/*
 * Tests VastAdDeserializer, registered with Gson for VastAd only, on four kinds of input. A full
 * object must fill each field, and missing, null or non-object input must give VastAd(). Scalars
 * of the wrong type are converted when they can be and otherwise fall back to the default. In list
 * fields, entries that are not objects are dropped, and a value that is not an array becomes null.
 */
package io.oblatec.internal.vast

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Test

class VastAdDeserializerTest {
    /**
     * The adapter is used only where Gson reads a VastAd.
     */
    private val gson: Gson = GsonBuilder().registerTypeAdapter(VastAd::class.java, VastAdDeserializer()).create()

    private fun read(json: String): VastAd = gson.fromJson(json, VastAd::class.java)

    @Test
    fun readsEachField() {
        // Keys are in snake_case; each one maps to the VastAd constructor argument in the same
        // order as the expected value below.
        val ad = read("""{"payload":"p","cpm":2.5,"adm":"<VAST/>","media_file":"https://cdn.test/a.mp3",
            "companion_html_resource":"<b>hi</b>","companion_static_resource":"https://cdn.test/c.png",
            "impression_tracking":[{"url":"https://t.test/imp"}],"click_tracking":[{"url":"https://t.test/click"}],
            "tracking_events":[{"event":"start","url":"https://t.test/start"},{"event":"complete","url":"https://t.test/end"}],
            "ad_verifications":[{"vendor":"v","javascript_resource_url":"https://v.test/v.js","verification_parameters":"k=1"}],
            "click_through":"https://shop.test","reward_granted_callback_url":"https://r.test/ok",
            "reward_rejected_callback_url":"https://r.test/no","media_file_speed":1.25}""")
        // media_file_speed is read as a Float, so 1.25 compares as 1.25f.
        assertEquals(VastAd("p", 2.5, "<VAST/>", "https://cdn.test/a.mp3", "<b>hi</b>", "https://cdn.test/c.png",
            listOf(TrackingEvent(url = "https://t.test/imp")), listOf(TrackingEvent(url = "https://t.test/click")),
            listOf(TrackingEvent("start", "https://t.test/start"), TrackingEvent("complete", "https://t.test/end")),
            listOf(AdVerification("v", "https://v.test/v.js", "k=1")),
            "https://shop.test", "https://r.test/ok", "https://r.test/no", 1.25f), ad)
    }

    @Test
    fun missingNullAndNonObjectInputGiveTheDefaults() {
        // A missing field, an explicit null and a JSON array at the top level all give the default
        // VastAd.
        assertEquals(VastAd(), read("{}"))
        assertEquals(VastAd(), read("""{"payload":null,"cpm":null,"tracking_events":null}"""))
        assertEquals(VastAd(), read("[1,2]"))
    }

    @Test
    fun wronglyTypedScalarsAreConvertedOrFallBack() {
        // A number given for a string field becomes its text ("42", "3"), and numeric strings
        // become numbers ("1.5" becomes 1.5, "2" becomes 2f).
        val converted = read("""{"payload":42,"reward_granted_callback_url":3,"cpm":"1.5","media_file_speed":"2"}""")
        assertEquals("42", converted.payload)
        assertEquals("3", converted.rewardGrantedCallbackUrl)
        assertEquals(1.5, converted.cpm, 0.0)
        assertEquals(2f, converted.mediaFileSpeed)

        // Booleans, objects and arrays in string fields, a non-numeric cpm and a boolean speed all
        // fall back, so the result equals VastAd().
        val fallen = read("""{"payload":true,"click_through":{"u":1},"reward_rejected_callback_url":["x"],
            "cpm":"much","media_file_speed":false}""")
        assertEquals(VastAd(), fallen)
    }

    @Test
    fun listsKeepGoodEntriesAndIgnoreNonArrays() {
        // In tracking_events, "junk", null and 5 are dropped, and an entry with only event is kept
        // with the default url.
        val ad = read("""{"tracking_events":[{"event":"start","url":"u"},"junk",null,5,{"event":"end"}],
            "impression_tracking":[],"click_tracking":{"url":"single"},"ad_verifications":"none"}""")
        assertEquals(listOf(TrackingEvent("start", "u"), TrackingEvent("end")), ad.trackingEvents)
        assertEquals(emptyList<TrackingEvent>(), ad.impressionTracking)
        // An object where an array is expected gives null, while the empty array above gives an
        // empty list.
        assertEquals(null, ad.clickTracking)
        assertEquals(null, ad.adVerifications)
    }
}
