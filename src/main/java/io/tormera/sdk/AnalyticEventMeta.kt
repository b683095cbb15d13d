/*
 * Builds analytics event descriptors, each a name plus a string-to-string payload, grouped into
 * initialize, show and claim-reward families through named companion objects. Events that never
 * vary are exposed as @JvmField properties, so Java callers read them as static fields. Events
 * that need context come from factory functions that turn an error or a reason into payload
 * entries.
 */
package io.tormera.sdk

import kotlin.collections.HashMap
import kotlin.collections.hashMapOf

/**
 * The payload default is evaluated per construction, so each event made without a payload gets its
 * own empty map; as a data class, equality covers both name and payload contents.
 */
data class AnalyticEventMeta(val name: String, val payload: HashMap<String, String> = hashMapOf()) {
    class InitializeEvents {
        companion object InitializeEventFactory {
            /**
             * Declared var, so reassigning this field changes the event for every later reader.
             */
            @JvmField
            var initializeSuccess = AnalyticEventMeta("initialize_success")
        }
    }

    class ShowEvents {
        companion object ShowEventFactory {
            @JvmField
            var showImpression = AnalyticEventMeta("show_impression")

            /**
             * A null error message becomes an empty string, so both reason and detailed_reason
             * keys are always present in the payload.
             */
            fun failed(error: ShowError) =
                AnalyticEventMeta(
                    "show_failed",
                    payload = hashMapOf(
                        "reason" to error.type.nameBeautified,
                        "detailed_reason" to error.message.orEmpty()
                    )
                )

            fun complete(reason: String) =
                AnalyticEventMeta(
                    "show_complete",
                    payload = hashMapOf(
                        "reason" to reason
                    )
                )

            fun playback(event: String) =
                AnalyticEventMeta("show_playback", payload = hashMapOf("event" to event))

            /**
             * Takes only the error type, so the payload carries a reason and no detailed_reason,
             * unlike failed.
             */
            fun aborted(error: ShowError.Type) =
                AnalyticEventMeta(
                    "show_aborted",
                    payload = hashMapOf("reason" to error.nameBeautified)
                )
        }
    }

    class ClaimRewardEvents {
        companion object ClaimRewardEventFactory {
            @JvmField
            var claimSuccess = AnalyticEventMeta("cr_success")
            @JvmField
            var claimClick = AnalyticEventMeta("cr_click")
            @JvmField
            var claimImpression = AnalyticEventMeta("cr_impression")

            fun failed(error: ClaimRewardError) =
                AnalyticEventMeta(
                    "cr_failed",
                    payload = hashMapOf(
                        "reason" to error.type.nameBeautified,
                        "detailed_reason" to error.message.orEmpty()
                    )
                )

            fun closed(reason: String) =
                AnalyticEventMeta("cr_closed", payload = hashMapOf("reason" to reason))
        }
    }
}
