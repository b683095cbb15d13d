package io.tormera.sdk

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Build
import com.safedk.android.utils.Logger as SafeDkLogger
import io.tormera.sdk.internal.monitor.AppStateMonitor
import io.tormera.sdk.open.ads.AdActivity
import java.util.UUID
import kotlinx.coroutines.Dispatchers

/**
 * Central place to handle ads. Shows picked ads, runs the synchronizers and reports rewards.
 *
 * @param networkMonitor - Network monitor handed to the shown ad.
 * @param repository - Storage session used for tracking and analytics events.
 * @param logger - Logger instance.
 */
class AdManager(
    private val networkMonitor: NetworkMonitor,
    private val repository: StorageSession,
    private val logger: Logger,
) {

    lateinit var appStateMonitor: AppStateMonitor
    lateinit var adLoaderSync: AdLoaderSync
    lateinit var controller: SdkController
    lateinit var adStore: AdStore
    lateinit var adCache: AdCache
    lateinit var adPicker: AdPicker
    lateinit var configProvider: ConfigProvider
    lateinit var manifestSynchronizer: ManifestSynchronizer
    lateinit var rewardsManager: RewardsManager
    lateinit var synchronizer: Synchronizer
    lateinit var imageLoader: ImageLoader
    lateinit var adValidator: AdValidator
    lateinit var adShowHandler: AdShowHandler
    lateinit var analyticsSynchronizer: AnalyticsSynchronizer
    lateinit var macroProcessors: List<MacroProcessor>

    /**
     * Function to trigger all synchronizers.
     * Analytics are still flushed when one of the synchronizers fails.
     */
    internal suspend fun syncAll() {
        try {
            manifestSynchronizer.syncManifest()
            rewardsManager.syncRewards()
            analyticsSynchronizer.flush()
            synchronizer.sync()
        } catch (e: Exception) {
            analyticsSynchronizer.flush()
            throw e
        }
    }

    companion object {

        private const val CUTOUT_MODE_INTENT_KEY = "pAOKCM"

        private const val AD_ACTIVITY_ID_INTENT_KEY = "AD_ACTIVITY_ID_INTENT_KEY"

        /**
         * Starts the activity through SafeDK's logging wrapper.
         */
        @JvmStatic
        fun safedkActivityStartActivity(activity: Activity, intent: Intent?) {
            SafeDkLogger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }

    suspend fun showAd(activity: Activity, adInfo: AdType, showListener: ShowListener) {
        val adData = adPicker.pick() ?: throw ShowError(ShowError.Type.NO_AD_AVAILABLE)
        val showableAd =
            ShowableAd(adInfo, UUID.randomUUID().toString(), adData.ad, adData.listener!!)

        repository.trackingEvents().record(
            TrackingEvent.IMPRESSION,
            showableAd,
            null,
        )

        // Analytics
        repository.analyticsEvents().track(
            AnalyticEventMeta.ShowEvents.showImpression,
            showableAd,
            null,
        )
        showListener.onShowImpression(showableAd.type)

        val adActivityCommunication = AdActivityCommunication(
            showableAd, showListener, repository, AdController(
                LogTag(ClassNameUtils.simpleNameOf(AdController::class.java)),
                repository,
                controller.snapshotPublisher,
                showableAd,
                Dispatchers.Main,
            ), networkMonitor, configProvider,
            rewardsManager, imageLoader, UUID.randomUUID().toString(),
        )

        if (CommunicationRegistry.communications.containsKey(adActivityCommunication.adId)) {
            throw IllegalStateException("Ad already showing")
        }

        CommunicationRegistry.communications[adActivityCommunication.adId] =
            adActivityCommunication

        val adActivity = Intent(activity, AdActivity::class.java)

        val cutout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowAttributes = generateSequence<Context>(activity) { if (it is ContextWrapper) it.baseContext else null }
                .find { it is Activity }
                ?.let { (it as Activity).window?.attributes }

            windowAttributes?.layoutInDisplayCutoutMode
        } else {
            null
        }

        adActivity.putExtra(CUTOUT_MODE_INTENT_KEY, cutout)
        OrientationActivity.orientationHelper.applyToIntent(adActivity, activity)
        adActivity.putExtra(
            AD_ACTIVITY_ID_INTENT_KEY,
            adActivityCommunication.adId,
        )

        safedkActivityStartActivity(activity, adActivity)
    }

    fun getRewards(): TormeraRewards {
        val rewards = rewardsManager.rewardEntries.toList()
        val settledRewards = rewards.filter { it.claimed }
        val notSettledRewards = rewards.filter { !it.claimed }

        return TormeraRewards(
            settledRewards.map { it.rewardId },
            notSettledRewards.map { it.rewardId }
        )
    }
}
