/*
 * Forwards a named event, with its payload and optional ad id, to the database analytics tracker.
 * This happens only when the loaded config enables external analytics and lists that exact event
 * name.
 */
package io.tormera.sdk

import com.google.gson.Gson

class TormeraAnalytics {

    companion object {
        private val logger = LogTag(ClassNameUtils.simpleNameOf(TormeraAnalytics::class.java))

        fun sendEvent(eventName: String, payload:HashMap<String,String> = HashMap(), adId: String? = null) {
            val eventMetaData = AnalyticEventMeta(eventName, payload)
            val configProvider = Services.getConfigProvider()
            val configStateManager = configProvider?.state
            val appConfig = configStateManager?.manifest
            val analyticsMeta = appConfig?.meta
            // Any null link in the provider, state, manifest or meta chain yields an empty list
            // and false, so the event is dropped instead of throwing.
            val externalAnalyticsEvents = analyticsMeta?.getExternalAnalyticsEvents() ?: emptyList()
            val isExternalAnalyticsEnabled = analyticsMeta?.isExternalAnalyticsEnabled ?: false
            // contains matches by equality, so a name that differs in any character is not sent.
            var isEventSupported = isExternalAnalyticsEnabled && externalAnalyticsEvents.contains(eventName)
            logger.d("events: ${externalAnalyticsEvents.toString()}")

            if(isEventSupported){
                logger.d("sending params: ${Gson().toJson(payload)}")

                val dbServices = Services.getDatabaseServices()
                val analytics = dbServices?.analytics
                // If database services or their analytics are absent, the supported event is
                // skipped without any log.
                analytics?.trackFor(eventMetaData, adId = adId)
            }else{
                logger.d("External analytics disabled or does not match: $eventName")
            }
        }
    }

}
