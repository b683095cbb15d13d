/*
 * Builds the JSON body for one diagnostic event by merging the event's own fields with device, app
 * and SDK mediation data read from three data sources, plus fixed protocol values. Tags are turned
 * into JSON primitives after null values are dropped. Call build once per event, since the data
 * sources are read on every call.
 */
package io.adn.sdk.internal.data.mapper

import io.adn.sdk.internal.data.api.local.AppInfoDataSource
import io.adn.sdk.internal.data.api.local.SdkConfigDataSource
import io.adn.sdk.internal.data.api.local.SystemInfoDataSource
import io.adn.sdk.internal.data.dto.DiagnosticEventBody
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEvent
import kotlinx.serialization.json.JsonPrimitive

internal class DiagnosticEventBodyBuilder(
    private val systemInfoDataSource: SystemInfoDataSource,
    private val appInfoDataSource: AppInfoDataSource,
    private val sdkConfigDataSource: SdkConfigDataSource,
) {
    /**
     * Null values are removed first, so every value is non-null when it is converted. Strings,
     * numbers and booleans keep their JSON type, and anything else becomes its toString text. For
     * example, a=1, b=null, c=listOf(1) gives {"a":1,"c":"[1]"}.
     */
    private fun Map<String, Any?>.toJsonPrimitives(): Map<String, JsonPrimitive> =
        filterValues { it != null }.mapValues { (_, value) ->
            when (value) {
                is String -> JsonPrimitive(value)
                is Number -> JsonPrimitive(value)
                is Boolean -> JsonPrimitive(value)
                else -> JsonPrimitive(value.toString())
            }
        }

    /**
     * The event's bidId is sent as withdrawId. The device, app and mediation values are fetched
     * fresh on each call rather than cached.
     */
    fun build(event: DiagnosticEvent): DiagnosticEventBody =
        DiagnosticEventBody(
            id = event.id,
            action = "sdk_diagnostic",
            version = "v0.2",
            timestamp = event.creationDate,
            eventName = event.name,
            device = systemInfoDataSource.model,
            app = appInfoDataSource.appVersion,
            bundle = appInfoDataSource.appBundleId,
            sdk = "4.29.1",
            os = systemInfoDataSource.osVersion,
            platform = "android",
            api = "35",
            initDebug = event.extraInitDebug,
            initRemoteDisabled = false,
            withdrawId = event.bidId,
            campaignId = event.campaignId,
            initDate = event.sdkInitDate,
            sessionUUID = event.sdkSessionId,
            adnAdPlacementId = event.adPlacement,
            mediation = sdkConfigDataSource.getMediationType().value,
            tags = event.tags.toJsonPrimitives(),
        )
}
