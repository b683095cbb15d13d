/*
 * When invoked, suspends to track a show-failed analytics event for its stored error.
 */
package io.tormera.sdk

class ShowErrorCoroutine(private val sdk: AnalyticsRepository, private val showError: ShowError) {

    suspend operator fun invoke() {
        sdk.track(AnalyticEventMeta.ShowEvents.failed(showError))
    }
}
