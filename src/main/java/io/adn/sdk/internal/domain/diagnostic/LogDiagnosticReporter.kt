/*
 * Implements DiagnosticReporter by writing each call to the debug log under Adn/Diagnostic. The
 * kind comes first, then the event's name and its properties map.
 */
package io.adn.sdk.internal.domain.diagnostic

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder

/** Diagnostics have no server here: each event is logged. */
internal class LogDiagnosticReporter : DiagnosticReporter {
    override fun reportStart(event: DiagnosticEventBuilder) = Logger.d(TAG, "start $event")

    override fun reportEvent(event: DiagnosticEventBuilder) = Logger.d(TAG, "event $event")

    override fun reportSuccess(event: DiagnosticEventBuilder) = Logger.d(TAG, "success $event")

    /**
     * A failure is logged at debug level too, with only the exception's message and no stack
     * trace.
     */
    override fun reportFailure(event: DiagnosticEventBuilder, exception: AdException) =
        Logger.d(TAG, "failure $event: ${exception.message}")

    private companion object {
        const val TAG = "Diagnostic"
    }
}
