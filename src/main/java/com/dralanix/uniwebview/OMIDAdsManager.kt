/*
 * Drives one Open Measurement (OM SDK) measurement cycle over an activity's whole window, shared
 * through the singleton instance. initializeOMSDK must come first: it activates the SDK, turns the
 * JSON settings into verification script resources, and creates the partner and native-display
 * configuration once. initSession then builds a context and session from that state and registers
 * the window's root view. startImpression starts the session and fires the loaded and impression
 * events, and stopImpression finishes it and clears the three session fields so initSession can
 * run again. Caught failures are only logged, leaving the affected fields null or unchanged.
 */
package com.dralanix.uniwebview

import android.app.Activity
import android.util.Log
import com.iab.omid.library.themonetizr.Omid
import com.iab.omid.library.themonetizr.adsession.AdEvents
import com.iab.omid.library.themonetizr.adsession.AdSession
import com.iab.omid.library.themonetizr.adsession.AdSessionConfiguration
import com.iab.omid.library.themonetizr.adsession.AdSessionContext
import com.iab.omid.library.themonetizr.adsession.CreativeType
import com.iab.omid.library.themonetizr.adsession.ImpressionType
import com.iab.omid.library.themonetizr.adsession.Owner
import com.iab.omid.library.themonetizr.adsession.Partner
import com.iab.omid.library.themonetizr.adsession.VerificationScriptResource
import com.unity3d.player.UnityPlayer
import java.net.URL
import org.json.JSONObject

/**
 * Class to manage OM SDK registration and impression session for a given view.
 *
 */
class OMIDAdsManager {
    /**
     * The single shared instance is what action classes such as StartImpressionAction call into,
     * so all session state lives in one object.
     */
    companion object {
        /**
         * AdsManager for managing OMID
         */
        val instance: OMIDAdsManager = OMIDAdsManager()

        /**
         * Sends each message to three places: the Unity object UniWebViewAndroidStaticListener via
         * OnKotlinMessage, the verbose Logger, and logcat; a null message goes to Unity as is but
         * is written to logcat as the text "null".
         */
        internal fun logMessage(msg: String?) {
            UnityPlayer.UnitySendMessage(
                "UniWebViewAndroidStaticListener",
                "OnKotlinMessage",
                msg
            )
            Logger.instance.verbose("OMIDAdsManager: $msg")
            Log.d("OMIDAdsManager", msg ?: "null")
        }

    }

    /**
     * Set at most once, by the first initializeOMSDK call whose partner creation succeeds; reading
     * it before then throws, so callers check isInitialized first.
     */
    lateinit var partner: Partner
    /**
     * Holds the last non-empty settings string parsed; stays null if every call passed an empty
     * string, and then the partner is created with null name and version.
     */
    var settings: JsonSettings? = null
    var activity: Activity? = null
    var adEvents: AdEvents? = null
    /**
     * Created together with the partner; null if its creation failed, and that null is still
     * handed to createAdSession.
     */
    var adSessionConfiguration: AdSessionConfiguration? = null
    /**
     * adSessionContext, adSession and adEvents together form the live session: any one being
     * non-null blocks initSession, and stopImpression clears all three.
     */
    var adSessionContext: AdSessionContext? = null
    var adSession:AdSession? = null
    /**
     * Replaced with a fresh list on each non-empty settings load, so repeated initialisation does
     * not pile up duplicates; an empty settings string keeps the previous list.
     */
    var verificationScripts:ArrayList<VerificationScriptResource> = ArrayList<VerificationScriptResource>()
    var omidJSServiceContent:String = ""

    /**
     * Initialize session
     */
    internal fun initSession(resourceUrl: String) {
        logMessage("initSession: $resourceUrl")
        if (!Omid.isActive()) {
            logMessage("initSession failed: Omid SDK is not yet active.")
            return
        }
        // Any single leftover field is enough to refuse, so stopImpression must run between two
        // sessions.
        if (adSessionContext != null || adSession != null || adEvents != null) {
            logMessage("initSession failed: Previous session isn't stopped $adSessionContext $adSession $adEvents.")
            return
        }
        // Without a partner (its creation failed in initializeOMSDK) no context can be created.
        if (!::partner.isInitialized) {
            logMessage("initSession failed: No partner.")
            return
        }

        // Create native ad session context
        try {
            // If this throws, adSessionContext stays null, and creating the session below fails.
            adSessionContext = AdSessionContext.createNativeAdSessionContext(
                partner, omidJSServiceContent,
                verificationScripts, resourceUrl, ""
            )
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            logMessage("Create native adsession context failed")
        }

        // Create ad session from the configuration and the context.
        logMessage("Create session")
        try {
            // Only IllegalArgumentException is caught here and in the other steps; any other
            // exception leaves initSession early with the earlier fields already set.
            adSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext)
        } catch (e: IllegalArgumentException) {
            logMessage("Create session failed")
            e.printStackTrace()
        }

        // Register the activity's root view to be measured.
        logMessage("Create session view")
        try {
            // The root view of the whole window is measured, not just a web view; if no activity
            // was stored, the safe-call chain yields null.
            val adView = activity?.window?.decorView?.rootView
            logMessage("Ad view $adView")
            // If session creation failed, adSession is null and registration is skipped without a
            // log.
            adSession?.registerAdView(adView)
        } catch (e: IllegalArgumentException) {
            logMessage("Create session view failed")
            e.printStackTrace()
        }
    }

    /**
     * Activates the OM SDK, loads the verification scripts from the settings, creates the partner
     * and the configuration used by later ad sessions.
     *
     * @param activity Activity whose window is registered as the ad view
     * @param jsonSettings json string that defines the verification scripts used to run by the Adview
     * @param omidJSServiceContent - the OMID Service Script contents
     */
    internal fun initializeOMSDK(activity: Activity, jsonSettings:String, omidJSServiceContent: String) {
        logMessage("initializeOMSDK: $jsonSettings \n $omidJSServiceContent")
        this.activity = activity
        this.omidJSServiceContent = omidJSServiceContent

        // Activation is tried only when the SDK is inactive; a failure returns before the
        // settings, partner and configuration are touched, but activity and service content are
        // already stored.
        if (!Omid.isActive()) {
            try {
                Omid.activate(activity.applicationContext)
                logMessage("OM-SDK core activated")
            } catch (e: Exception) {
                logMessage("OM-SDK activation FAILED: " + e.message)
                return
            }
        }

        Omid.updateLastActivity()

        // Create verification scripts resource with verificationParams
        if (jsonSettings.isNotEmpty()) {
            logMessage("Loading settings: $jsonSettings")
            // The JSON must be valid and each resource value a valid URL, since parsing happens in
            // the constructors and those exceptions are not caught here.
            settings = JsonSettings(json = jsonSettings)
            verificationScripts = ArrayList()
            // orEmpty turns a missing adVerifications array into no iterations.
            for (adVerification in settings?.adVerifications.orEmpty()) {
                // Entries with an empty resource array are skipped; a missing array gives a null
                // list, so url below is null and is still passed to the factory.
                if (adVerification.javaScriptResources != null && adVerification.javaScriptResources.isEmpty()) {
                    logMessage("JavaScriptResource resources is empty")
                    continue
                }
                try {
                    // Only the first JavaScript resource of each entry is used.
                    val url = adVerification.javaScriptResources?.get(0)?.value
                    logMessage("VerificationScriptResource: ${adVerification.vendorField} $url ${adVerification.verificationParameters}")
                    // A failure is caught per entry, so one bad entry does not stop the rest from
                    // loading.
                    verificationScripts.add(
                        VerificationScriptResource.createVerificationScriptResourceWithParameters(
                            adVerification.vendorField,
                            url,
                            adVerification.verificationParameters
                        )
                    )
                } catch (e: IllegalArgumentException) {
                    logMessage("Failed to create verification script resource")
                    e.printStackTrace()
                }
            }

        } else {
            logMessage("_loadSettings failed: Settings string is empty!")
        }

        // Create partner that represents your integration.
        if (!::partner.isInitialized) {
            logMessage("Creating partner")
            val partnerMessage = try {
                partner = Partner.createPartner(settings?.vendorName, settings?.sdkVersion)
                "Partner created: $partner $settings?.vendorName $settings?.sdkVersion"
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                "Create partner failed"
            }
            logMessage(partnerMessage)
            // Create AdSession configuration for a native format.
            logMessage("Create session config")
            try {
                // Native display creative, impression counted at begin-to-render, impressions
                // owned natively, no media events owner, and verification scripts not isolated.
                adSessionConfiguration =
                    AdSessionConfiguration.createAdSessionConfiguration(
                        CreativeType.NATIVE_DISPLAY,
                        ImpressionType.BEGIN_TO_RENDER,
                        Owner.NATIVE,
                        Owner.NONE,
                        false
                    )
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                logMessage("Create session config failed")
            }
        } else {
            logMessage("Partner already ready \u2013 $partner")
        }
    }


    /**
     * Start impression
     */
    internal fun startImpression(resourceUrl: String) {
        logMessage("startImpression: $resourceUrl")
        if (!Omid.isActive()) {
            logMessage("startImpression failed: Omid SDK is not yet active.")
            return
        }
        // Unlike initSession this only logs and carries on, so an earlier adEvents is replaced.
        if (adEvents != null)
            logMessage("startImpression failed: Previous impression isn't stopped $adSessionContext $adSession $adEvents.")

        logMessage("Start ad session")
        // Without a prior initSession, adSession is null and nothing starts, while createAdEvents
        // below still receives null.
        adSession?.start()

        // Create ad events for the ad session and report that the ad is loaded.
        logMessage("Impression event")
        try {
            // If creation throws, adEvents keeps its previous value and no loaded event is sent.
            adEvents = AdEvents.createAdEvents(adSession)
            adEvents?.loaded()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }

        // Signal an impression.
        try {
            adEvents?.impressionOccurred()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    internal fun stopImpression(resourceUrl: String) {
        logMessage("stopImpression: $resourceUrl")
        if (!Omid.isActive()) {
            logMessage("stopImpression failed: Omid SDK is not yet active.")
            return
        }
        // Missing state is only logged; finishing and clearing run in any case.
        if (adSessionContext == null || adSession == null || adEvents == null)
            logMessage("stopImpression failed: Nothing to stop $adSessionContext $adSession $adEvents.")

        // Finish the ad session and clear the session state.
        logMessage("adSession.finish: $adSession")
        adSession?.finish()
        // Clearing all three fields is what lets the guard in initSession pass for the next
        // session.
        adSessionContext = null
        adSession = null
        adEvents = null
    }

    /* OM SDK settings models */
    class JsonSettings(json: String) : JSONObject(json) {
        /**
         * optString returns an empty string for a missing key, so these fields are never null.
         */
        val vendorName: String = optString("vendorName")
        val sdkVersion: String = optString("sdkVersion")
        /**
         * Null when the key is absent; each array element is re-parsed from its string form into
         * an AdVerifications object.
         */
        val adVerifications: List<AdVerifications>? = run {
            optJSONArray("adVerifications")?.let {
                (0 until it.length())
                    .map { index -> it.optJSONObject(index) }
                    .map { obj -> AdVerifications(obj.toString()) }
            }
        }
    }

    class AdVerifications(json: String) : JSONObject(json) {
        val vendorField: String = optString("vendorField")
        val verificationParameters: String = optString("verificationParameters")
        val javaScriptResources: List<JavaScriptResource>? = run {
            // Read from the singular key javaScriptResource.
            optJSONArray("javaScriptResource")?.let {
                (0 until it.length())
                    .map { index -> it.optJSONObject(index) }
                    .map { obj -> JavaScriptResource(obj.toString()) }
            }
        }
    }

    class JavaScriptResource(json: String) : JSONObject(json) {
        /**
         * Parsed into a URL as soon as the object is built, so an empty or malformed value fails
         * during settings parsing.
         */
        val value: URL = URL(optString("value"))
    }

}
