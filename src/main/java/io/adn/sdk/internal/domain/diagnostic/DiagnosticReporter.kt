/*
 * Receives a diagnostic event when it starts, as it progresses, and when it succeeds or fails with
 * its AdException; LogDiagnosticReporter logs each.
 */
package io.adn.sdk.internal.domain.diagnostic

import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder

/** Receives the SDK's diagnostic events. */
internal interface DiagnosticReporter {
    fun reportStart(event: DiagnosticEventBuilder)

    fun reportEvent(event: DiagnosticEventBuilder)

    fun reportSuccess(event: DiagnosticEventBuilder)

    fun reportFailure(event: DiagnosticEventBuilder, exception: AdException)
}
