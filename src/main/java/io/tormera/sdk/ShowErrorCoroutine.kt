package io.tormera.sdk

class ShowErrorCoroutine(private val sdk: AnalyticsRepository, private val showError: ShowError) {

    suspend operator fun invoke() {
        sdk.loadAd(AnalyticEventMeta.ShowEvents.failed(showError))
    }
}
