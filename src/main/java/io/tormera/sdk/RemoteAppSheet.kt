package io.tormera.sdk

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/**
 * The app sheet of an advertised app: opens the ad's click URL (its macros filled in by the
 * tracker that handles that URL) or, without one, the app's store page, and reports back
 * through the given [AppSheetListener].
 */
class RemoteAppSheet(
    private val logger: Logger,
    private val macroProcessors: List<MacroProcessor>,
) : AppSheet {
    private var state = LoadState.IDLE

    fun makeLoaded(ad: AdvertisingBase) {
        logger.d("makeLoaded - appId = ${ad.placementId}")
        state = LoadState.LOADED
    }

    override fun getState(): LoadState = state

    override fun show(rewardData: RewardData, activity: Activity, listener: AppSheetListener) {
        val clickUrl = rewardData.clickUrl
        val processor = macroProcessors.firstOrNull { it.canHandle(clickUrl) }
        val url = processor?.let { it.replaceMacros(clickUrl, it.extractMacros(rewardData.adId)) }
            ?: clickUrl.ifEmpty { "market://details?id=${rewardData.placementId}" }
        logger.d("show - url = $url")
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            state = LoadState.FAILED
            listener.onOpenFailed(AppSheetError.NOT_FOUND)
            return
        }
        listener.onPageOpened()
    }
}
