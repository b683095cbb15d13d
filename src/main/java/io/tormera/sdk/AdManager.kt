/*
 * Coordinates ad display, background syncing and reward reporting through collaborators that are
 * assigned after construction. syncAll runs the manifest, reward, analytics and asset syncs in a
 * fixed order. showAd picks an ad, records its impression, registers an AdActivityCommunication
 * under a fresh id and starts AdActivity with that id, the cutout mode and the orientation in the
 * intent. getRewards splits the stored rewards by claim state.
 */
package io.tormera.sdk

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Build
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

    /**
     * Every lateinit field below must be set before syncAll, showAd or getRewards reads it;
     * reading an unset one throws UninitializedPropertyAccessException.
     */
    lateinit var appStateMonitor: AppStateMonitor
    lateinit var controller: Controller
    lateinit var adPicker: AdPicker
    lateinit var configProvider: ConfigProvider
    lateinit var manifestSynchronizer: ManifestFetcher
    lateinit var rewardsManager: RewardsManager
    lateinit var synchronizer: AssetSyncScheduler
    lateinit var imageLoader: ImageLoader
    lateinit var analyticsSynchronizer: SyncScheduler
    lateinit var macroProcessors: List<MacroProcessor>

    /**
     * Function to trigger all synchronizers.
     * Analytics are still flushed when one of the synchronizers fails.
     */
    internal suspend fun syncAll() {
        // The manifest is fetched first, then rewards are refreshed and unclaimed ones notified,
        // then analytics and assets sync for the current network type.
        try {
            manifestSynchronizer.syncManifest(FetchTrigger.ASYNCHRONOUS_INITIALISATION)
            SyncLambda(rewardsManager)()
            analyticsSynchronizer.synchronize(networkMonitor.state.networkType)
            synchronizer.synchronize(networkMonitor.state.networkType)
        } catch (e: Exception) {
            // After this extra attempt the original exception is rethrown; if this call throws
            // instead, its exception replaces the original one.
            analyticsSynchronizer.synchronize(networkMonitor.state.networkType)
            throw e
        }
    }

    companion object {

        private const val CUTOUT_MODE_INTENT_KEY = "pAOKCM"

        private const val AD_ACTIVITY_ID_INTENT_KEY = "AD_ACTIVITY_ID_INTENT_KEY"

        /**
         * Starts the activity.
         */
        @JvmStatic
        fun safedkActivityStartActivity(activity: Activity, intent: Intent?) {
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }

    suspend fun showAd(activity: Activity, adInfo: AdType, showListener: ShowListener) {
        // A null pick ends the show with NO_AD_AVAILABLE before anything is tracked.
        val adData = adPicker.selectAd() ?: throw ShowError(ShowError.Type.NO_AD_AVAILABLE)
        val showableAd =
            ShowableAd(adInfo, UUID.randomUUID().toString(), adData.ad, adData.player!!)

        // The impression is recorded in tracking, analytics and the listener before the activity
        // starts, so it stays recorded even if the launch throws.
        repository.trackingEvents.trackAd(
            TrackingEvent.IMPRESSION,
            showableAd,
            null,
        )

        // Analytics
        repository.analytics.trackAd(
            AnalyticEventMeta.ShowEvents.showImpression,
            showableAd,
            null,
        )
        showListener.onShowImpression(showableAd.type)

        val adActivityCommunication = AdActivityCommunication(
            showableAd, showListener, repository, AdController(
                LogTag(ClassNameUtils.simpleNameOf(AdController::class.java)),
                repository,
                controller.appSheet,
                showableAd,
                Dispatchers.Main,
            ), networkMonitor, configProvider,
            rewardsManager, imageLoader, UUID.randomUUID().toString(),
        )

        // The registry maps communication ids to shows; the same id goes into the intent below, so
        // the entry and the launched activity share one key.
        if (CommunicationRegistry.communications.containsKey(adActivityCommunication.id)) {
            throw IllegalStateException("Ad already showing")
        }

        CommunicationRegistry.communications[adActivityCommunication.id] =
            adActivityCommunication

        val adActivity = Intent(activity, AdActivity::class.java)

        // The cutout mode is only read on API 30 (R) and later; older versions put a null extra.
        val cutout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Walks the ContextWrapper base-context chain to the first Activity; since activity is
            // itself an Activity, the first element matches and its window attributes supply the
            // mode.
            val windowAttributes = generateSequence<Context>(activity) { if (it is ContextWrapper) it.baseContext else null }
                .find { it is Activity }
                ?.let { (it as Activity).window?.attributes }

            windowAttributes?.layoutInDisplayCutoutMode
        } else {
            null
        }

        adActivity.putExtra(CUTOUT_MODE_INTENT_KEY, cutout)
        with(OrientationActivity) { adActivity.putOrientationExtra(activity) }
        adActivity.putExtra(
            AD_ACTIVITY_ID_INTENT_KEY,
            adActivityCommunication.id,
        )

        safedkActivityStartActivity(activity, adActivity)
    }

    fun getRewards(): TormeraRewards {
        // toList takes one snapshot for both filters; for example, reward a claimed and b
        // unclaimed give settled [a] and not settled [b].
        val rewards = rewardsManager.rewards.toList()
        val settledRewards = rewards.filter { it.claimed }
        val notSettledRewards = rewards.filter { !it.claimed }

        return TormeraRewards(
            settledRewards.map { it.id },
            notSettledRewards.map { it.id }
        )
    }
}
