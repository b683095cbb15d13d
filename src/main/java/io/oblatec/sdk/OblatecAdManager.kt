/*
 * Keeps a per-placement registry of ad units and routes each public call to the unit for a
 * placement ID. There are two registries: audio units of class AdUnit, guarded by adUnitLock, and
 * display banner units, guarded by displayBannerLock. Most calls try the audio registry first and
 * fall back to the display banner registry, while some reach only one of them. Display banner
 * loads requested before SDK initialization are queued in pendingLoads and replayed when the
 * registered InitListener reports success. Destruction runs in a coroutine so it can wait for an
 * ad's removal to finish.
 */
package io.oblatec.sdk

import android.app.Activity
import android.view.View
import io.oblatec.internal.b1.AdapterInformation
import io.oblatec.internal.g1.InitializationState
import io.oblatec.internal.l1.AdUnitFactory
import io.oblatec.internal.l1.DisplayBannerAdUnit
import io.oblatec.internal.v1.AdType
import io.oblatec.internal.w1.Logger
import io.oblatec.sdk.common.SdkInitializationListener
import io.oblatec.sdk.displaybanner.listener.DisplayListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

object OblatecAdManager {
    /**
     * Audio ad units keyed by the full placement ID; read and written only inside
     * synchronized(adUnitLock), although calls on a unit are mostly made after the lock is
     * released.
     */
    private val adUnits = mutableMapOf<String, AdUnit>()
    private val adUnitLock = Any()

    /**
     * SupervisorJob keeps the scope usable after one launched coroutine fails, so a failing
     * destroyAdUnit does not cancel later ones.
     */
    private var scope = CoroutineScope(OblatecSDK.OBLATEC_MAIN_THREAD_DISPATCHER + SupervisorJob())

    /**
     * Guarded by displayBannerLock like displayBannerUnits; being a set, repeated queuing of the
     * same placement keeps one entry.
     */
    private val pendingLoads = mutableSetOf<String>() // placements, for which loadAd was triggered during SDK on hold state
    /**
     * Lazy, so the provider is first asked for a factory when a display banner unit is first
     * created.
     */
    private val adUnitFactory by lazy { AdUnitFactoryProvider.instance() }
    /**
     * Display banner units keyed by the full placement ID, including any "*instance" suffix, so
     * "abc*1" and "abc*2" are separate units built for the same base ID "abc".
     */
    private val displayBannerUnits = mutableMapOf<String, DisplayBannerAdUnit>()
    private val displayBannerLock = Any()

    private val initListener = InitListener()

    /**
     * Strips everything from the first "*" on: "abc*2" gives "abc", "abc*2*3" gives "abc" and
     * "abc" stays "abc".
     */
    fun getBasePlacementId(placementId: String) =
        if (placementId.contains("*"))
            placementId.split("*").first() else placementId

    init {
        // Registered once, when the object is first accessed; it is the only path that triggers
        // loadPendingAds.
        OblatecSDK.addOnInitializationListener(initListener)
    }

    /**
     *  Create audio only banner ad
     **/
    @JvmStatic
    fun createAudioBannerAd(activity: Activity, placementID: String) {
        createAdUnit(activity, AdType.AudioBannerAd, placementID)
    }

    /**
     *  Create audio only icon ad
     **/
    @JvmStatic
    fun createAudioIconAd(activity: Activity, placementID: String) {
        createAdUnit(activity, AdType.AudioIconAd, placementID)
    }

    /**
     *  Creates DisplayBanner ad view. This method should be used to create a new view for this placementID.
     *  Calling this method when the view for this placementID already exist (and the activity is same) will return exiting view.
     * @param activity - Activity in which the view should be created
     * @param placementID - placement name
     **/
    @JvmStatic
    fun createDisplayBannerAd(activity: Activity, placementID: String): View {
        // The whole lookup-and-replace runs under displayBannerLock, which
        // createNewDisplayBannerUnit relies on because it writes displayBannerUnits without
        // locking.
        synchronized(displayBannerLock) {
            // The initialization state is read once, so the check and the unit created from it
            // agree even if initialization completes meanwhile.
            val sdkInitialized = InitializationState.isInitialized()
            val createdAdUnit = displayBannerUnits[placementID]

            if (createdAdUnit != null) {
                // Activities are compared by reference: the same activity gets the already built
                // view back and no new unit is made.
                return if (createdAdUnit.activity == activity) {
                    Logger.w("createDisplayBannerView() called when view already created - current state: ${createdAdUnit.state}")
                    Logger.i("Returning existing DisplayBanner view for ${describePlacement(placementID)}.")
                    createdAdUnit.getExistingDisplayBannerView()
                } else {
                    // Remove previous view and create new display banner ad unit for different activity
                    createdAdUnit.removeAd()
                    // The old entry is removed before the new unit is stored, so at most one unit
                    // exists for the placement.
                    displayBannerUnits.remove(placementID)

                    createNewDisplayBannerUnit(activity, placementID, sdkInitialized).createDisplayBannerView()
                }
            }

            return createNewDisplayBannerUnit(activity, placementID, sdkInitialized).createDisplayBannerView()
        }
    }

    /**
     * Create rewarded popup audio only
     **/
    @JvmStatic
    fun createRewardedAudioBannerAd(activity: Activity, placementID: String) {
        createAdUnit(activity, AdType.RewardedAudioBannerAd, placementID)
    }

    /**
     * Create rewarded popup icon audio only
     **/
    @JvmStatic
    fun createRewardedAudioIconAd(activity: Activity, placementID: String) {
        createAdUnit(activity, AdType.RewardedAudioIconAd, placementID)
    }

    /*
    * Destroy AdUnit from memory
    * --------------------------
    * Should be invoked only if programmer is sure that he won't need to use reference to AdUnit anymore.
    * Example of usage:
    * Imagine you have RecyclerView with One or more Audio Ads in List (Or Activity, but in that case it is better to destroy AdUnit on onDestroy() step)
    * When onBindViewHolder(..) was invoked, it created new AdUnit and placed it to the position, which is currently Visible to the User
    * Now user noticed the ad and played it. When the position of the Ad becomes invisible (onViewDetachedFromWindow) you can destroy it - this is the right time
    * */
    @JvmStatic
    fun destroyAdUnit(placementID: String) {
        // Work is asynchronous: the call returns before the unit is released, and the coroutine is
        // needed because removeAdJob is joined by suspending.
        scope.launch {
            // Only the lookup holds the lock; the slow remove, join and release run unlocked, and
            // the map entry is dropped last.
            val adUnit = synchronized(adUnitLock) {
                adUnits[placementID]
            }

            // An audio unit takes precedence; the display banner branch runs only when no audio
            // unit has this ID.
            if (adUnit != null) {
                // flag AdUnit for destruction
                adUnit.flagForDestruction()

                // If the ad is playing, remove it first
                if (adUnit.isPlaying()) {
                    // Removal is started only for a playing ad, and the join waits for it so
                    // release does not run while removeAd is still working; a null job skips the
                    // wait.
                    adUnit.removeAd()

                    // wait for removeAd() be completely finished
                    adUnit.removeAdJob?.join()
                }

                // release and remove AdUnit
                adUnit.release()
                synchronized(adUnitLock) {
                    adUnits.remove(placementID)
                }
            } else {
                synchronized(displayBannerLock) {
                    displayBannerUnits[placementID]?.apply {
                        Logger.i("Destroying ad unit for ${describePlacement(placementID)}.")
                        destroyAd()
                        displayBannerUnits.remove(placementID)
                        // Also drops a queued load, so a later successful initialization does not
                        // try to load a destroyed placement.
                        pendingLoads.remove(placementID)
                        // Leaves the coroutine, skipping the "has not been created" warning; the
                        // monitor is released on exit because synchronized is inline.
                        return@launch
                    }
                }
                Logger.w("destroyAdUnit failed, ${describePlacement(placementID)} has not been created.")
            }
        }
    }

    /**
     *  Check Ad availability
     **/
    @JvmStatic
    fun isAdAvailable(placementID: String): Boolean {
        // Audio units answer directly without logging; display banners log the result; an ID in
        // neither registry yields false.
        val adUnit = synchronized(adUnitLock) {
            adUnits[placementID]
        }
        if (adUnit != null) return adUnit.isAdAvailable()

        synchronized(displayBannerLock) {
            displayBannerUnits[placementID]?.let {
                val isAdAvailable = it.isAdAvailable()
                if (isAdAvailable) {
                    Logger.i("Ad is available for ${describePlacement(placementID)}.")
                } else {
                    Logger.w("Ad is not available for ${describePlacement(placementID)}.")
                }
                return isAdAvailable
            }
        }

        Logger.w("IsAdAvailable failed, ${describePlacement(placementID)} has not been created.")
        return false
    }

    /**
     *  Check Ad is cached
     **/
    @JvmStatic
    fun isAdCached(placementID: String): Boolean {
        // Existence is checked in both registries, but the cached state is read only from audio
        // units, so an ID that exists only as a display banner returns false through the elvis.
        if (!isPlacementExist(placementID)) {
            Logger.w("IsAdCached failed, placement doesn't exist")
            return false
        } else {
            val adUnit = synchronized(adUnitLock) {
                adUnits[placementID]
            }
            return adUnit?.isAdCached() ?: false
        }
    }

    /**
     *  Ad playing state
     **/
    @JvmStatic
    fun isAdPlaying(placementID: String): Boolean {
        // As in isAdCached, only audio units are consulted after the existence check, so a
        // display-banner-only ID yields false.
        if (!isPlacementExist(placementID)) {
            Logger.w("IsAdPlaying failed, placement doesn't exist")
            return false
        } else {
            val adUnit = synchronized(adUnitLock) {
                adUnits[placementID]
            }
            return adUnit?.isPlaying() ?: false
        }
    }

    /**
     *  Any ad playing state
     **/
    @JvmStatic
    fun isAnyAdPlaying(): Boolean {
        // Only audio units are scanned, using isStartedPlaying rather than isPlaying; each unit is
        // queried while adUnitLock is held.
        synchronized(adUnitLock) {
            adUnits.forEach { (_, value) ->
                if (value.isStartedPlaying()) {
                    return true
                }
            }
        }
        return false
    }

    /**
     *  Check if AD unit exist
     **/
    @JvmStatic
    fun isPlacementExist(placementID: String): Boolean {
        // The two locks are taken one after the other, never together, so the answer reflects each
        // registry at a slightly different moment.
        synchronized(adUnitLock) {
            if (adUnits.containsKey(placementID)) {
                return true
            }
        }

        synchronized(displayBannerLock) {
            return displayBannerUnits.containsKey(placementID)
        }
    }

    /**
     *  Load new Ad
     **/
    @JvmStatic
    fun loadAd(placementID: String) {
        // Applies only to display banners; an ID registered only as an audio unit reaches the "has
        // not been created" branch.
        synchronized(displayBannerLock) {
            displayBannerUnits[placementID]?.apply {
                // Before initialization the load is deferred: the first call queues the placement,
                // and a second call while it is still queued reports an error on the unit and
                // leaves the queue unchanged.
                if (!InitializationState.isInitialized()) {
                    if (pendingLoads.contains(placementID)) {
                        Logger.w("Another loadAd is triggered and waiting for a response.")
                        triggerMultipleLoadAdCallsDuringHoldError()
                    } else {
                        Logger.w("SDK is not initialized. Ad unit creation and Ad load will be done automatically after a successful initialization.")
                        pendingLoads.add(placementID)
                    }
                    return
                }
                Logger.i("Loading ad for ${describePlacement(placementID)}.")
                // Inside apply the argument-less call resolves to the unit's own loadAd, not this
                // object's loadAd(String).
                loadAd()
            } ?: run {
                Logger.w("loadAd failed, ${describePlacement(placementID)} has not been created.")
            }
        }
    }

    /**
     *  Remove ad
     **/
    @JvmStatic
    fun removeAd(placementID: String) {
        // Audio unit first; the display banner lookup happens only when no audio unit has this ID.
        val adUnit = synchronized(adUnitLock) {
            adUnits[placementID]
        }
        if (adUnit != null) {
            adUnit.removeAd()
        } else {
            synchronized(displayBannerLock) {
                displayBannerUnits[placementID]?.apply {
                    Logger.i("Removing ad for ${describePlacement(placementID)}.")
                    // Resolves to the unit's argument-less removeAd, not this object's
                    // removeAd(String).
                    removeAd()
                } ?: run {
                    Logger.w("removeAd failed, ${describePlacement(placementID)} has not been created.")
                }
            }
        }
    }

    /**
     * Resumes audio units only; display banner IDs get the "placement doesn't exist" warning.
     */
    @JvmStatic
    fun resumeAd(placementID: String) {
        val adUnit = synchronized(adUnitLock) {
            adUnits[placementID]
        }
        if (adUnit == null) {
            Logger.w("ResumeAd failed, placement doesn't exist")
        } else {
            adUnit.resumeAd()
        }
    }

    /**
     *  Sets adapter information for a display banner placement.
     *
     * @param mediationName - Name of the mediation being used.
     * @param mediationVersion - Mediations version.
     * @param adapterVersion - Adapter's version.
     */
    @JvmStatic
    fun setAdapterInformation(placementID: String, mediationName: String, mediationVersion: String, adapterVersion: String) {
        // Built before taking the lock; it is discarded if no display banner unit exists for the
        // ID.
        val adapterInformation = AdapterInformation(mediationName, mediationVersion, adapterVersion)

        synchronized(displayBannerLock) {
            displayBannerUnits[placementID]?.apply {
                // The single-argument call is the unit's member; only display banner units receive
                // adapter information.
                setAdapterInformation(adapterInformation)
                Logger.i("Adapter information set for ${describePlacement(placementID)}: $adapterInformation")
            } ?: run {
                Logger.w("setAdapterInformation failed, ${describePlacement(placementID)} has not been created.")
            }
        }
    }

    /**
     *  Set ads audio status listener
     **/
    @JvmStatic
    fun setAudioListener(placementID: String, adListener: AdListener?) {
        // Unlike most audio setters, the unit's listener setter runs while adUnitLock is held.
        synchronized(adUnitLock) {
            adUnits[placementID]?.apply {
                setAudioAdListener(adListener)
                Logger.i("Audio listener set for $placementID.")
            } ?: run {
                Logger.w("setAudioListener failed, $placementID has not been created.")
            }
        }
    }

    @JvmStatic
    fun setAudioOnlyAnimationColor(placementID: String, hexColor: String) {
        val adUnit = synchronized(adUnitLock) {
            adUnits[placementID]
        }
        if (adUnit == null) {
            Logger.w("SetAudioOnlyAnimation failed, placement doesn't exist")
        } else {
            // The color string is passed to the unit's visualizationManager without being checked
            // here.
            adUnit.visualizationManager.setAudioOnlyAnimationColor(hexColor)
        }
    }

    @JvmStatic
    fun setAudioOnlyBackgroundColor(placementID: String, hexColor: String) {
        val adUnit = synchronized(adUnitLock) {
            adUnits[placementID]
        }
        if (adUnit == null) {
            Logger.w("SetAudioOnlyBackground failed, placement doesn't exist")
        } else {
            adUnit.visualizationManager.setAudioOnlyBackgroundColor(hexColor)
        }
    }

    /**
     * Like the other audio-only setters below, it looks up the unit under the lock, calls it after
     * releasing the lock, and logs a warning when the ID is unknown.
     */
    @JvmStatic
    fun setBannerPosition(placementID: String, position: AdPosition.BannerPosition) {
        val adUnit = synchronized(adUnitLock) {
            adUnits[placementID]
        }
        if (adUnit == null) {
            Logger.w("SetBannerPosition failed, placement doesn't exist")
        } else {
            adUnit.setBannerPosition(position)
        }
    }

    @JvmStatic
    fun setCustomTag(placementID: String, tag: String) {
        val adUnit = synchronized(adUnitLock) {
            adUnits[placementID]
        }
        if (adUnit != null) {
            adUnit.setCustomTag(tag)
            return
        }

        synchronized(displayBannerLock) {
            displayBannerUnits[placementID]?.apply {
                Logger.i("Setting custom tag for ${describePlacement(placementID)}: $tag")
                setCustomTag(tag)
                // Returns directly from setCustomTag, so the warning branch is reached only on a
                // missing unit.
                return
            } ?: run {
                Logger.w("setCustomTag failed, ${describePlacement(placementID)} has not been created.")
            }
        }
    }

    /**
     *  Listens to events in the DisplayBanner view. Can be useful if, for example, user wants to show/remove loading animation.
     **/
    @JvmStatic
    fun setDisplayListener(
        placementID: String,
        displayListener: DisplayListener?
    ) {
        // Display banners only; passing null hands null to the unit's setListener.
        synchronized(displayBannerLock) {
            displayBannerUnits[placementID]?.apply {
                setListener(displayListener)
                Logger.i("Display listener set for ${describePlacement(placementID)}.")
            } ?: run {
                Logger.w("setDisplayListener failed, ${describePlacement(placementID)} has not been created.")
            }
        }
    }

    @JvmStatic
    fun setIconActionButtonPosition(placementID: String, position: AdUnit.ActionButtonPosition) {
        val adUnit = synchronized(adUnitLock) {
            adUnits[placementID]
        }
        if (adUnit == null) {
            Logger.w("SetIconActionButtonPosition failed, placement doesn't exist")
        } else {
            adUnit.setIconActionButtonPosition(position)
        }
    }

    @JvmStatic
    fun setIconPosition(placementID: String, iconPosition: AdPosition.IconPosition, xOffset: Int, yOffset: Int) {
        val adUnit = synchronized(adUnitLock) {
            adUnits[placementID]
        }
        if (adUnit == null) {
            Logger.w("SetIconPosition failed, placement doesn't exist")
        } else {
            adUnit.setIconPosition(iconPosition, xOffset, yOffset)
        }
    }

    @JvmStatic
    fun setIconSize(placementID: String, size: Int) {
        val adUnit = synchronized(adUnitLock) {
            adUnits[placementID]
        }
        if (adUnit == null) {
            Logger.w("SetIconSize failed, placement doesn't exist")
        } else {
            adUnit.setIconSize(size)
        }
    }

    @JvmStatic
    fun setProgressBarColor(placementID: String, hexColor: String) {
        val adUnit = synchronized(adUnitLock) {
            adUnits[placementID]
        }
        if (adUnit == null) {
            Logger.w("SetProgressBar failed, placement doesn't exist")
        } else {
            adUnit.visualizationManager.setProgressBarColor(hexColor)
        }
    }

    @JvmStatic
    fun setRewardedPopupBannerPosition(placementID: String, bannerPosition: AdPosition.BannerPosition) {
        val adUnit = synchronized(adUnitLock) {
            adUnits[placementID]
        }
        if (adUnit == null) {
            Logger.w("SetRewardedPopupBannerPosition failed, placement doesn't exist")
        } else {
            adUnit.setRewardedPopupBannerPosition(bannerPosition)
        }
    }

    @JvmStatic
    fun setRewardedPopupIconPosition(placementID: String, iconPosition: AdPosition.IconPosition, xOffset: Int, yOffset: Int) {
        val adUnit = synchronized(adUnitLock) {
            adUnits[placementID]
        }
        if (adUnit == null) {
            Logger.w("SetRewardedPopupIconPosition failed, placement doesn't exist")
        } else {
            adUnit.setRewardedPopupIconPosition(iconPosition, xOffset, yOffset)
        }
    }

    @JvmStatic
    fun setRewardedPopupType(placementID: String, type: AdUnit.PopUpType) {
        val adUnit = synchronized(adUnitLock) {
            adUnits[placementID]
        }
        if (adUnit == null) {
            Logger.w("SetRewardedPopupType failed, placement doesn't exist")
        } else {
            adUnit.setRewardedPopUpType(type)
        }
    }

    /**
     * Audio unit first, then display banner; the single-argument-free showAd inside apply is the
     * unit's own method.
     */
    @JvmStatic
    fun showAd(placementID: String) {
        val adUnit = synchronized(adUnitLock) {
            adUnits[placementID]
        }
        if (adUnit != null) {
            adUnit.showAd()
            return
        }

        synchronized(displayBannerLock) {
            displayBannerUnits[placementID]?.apply {
                Logger.i("Showing ad for ${describePlacement(placementID)}.")
                showAd()
                return
            } ?: run {
                Logger.w("showAd failed, ${describePlacement(placementID)} has not been created.")
            }
        }
    }

    /**
     * Audio units only, mirroring resumeAd.
     */
    @JvmStatic
    fun suspendAd(placementID: String) {
        val adUnit = synchronized(adUnitLock) {
            adUnits[placementID]
        }
        if (adUnit == null) {
            Logger.w("SuspendAd failed, placement doesn't exist")
        } else {
            adUnit.suspendAd()
        }
    }

    /**
     * Audio-only tracking call; nothing is forwarded for display banners.
     */
    @JvmStatic
    fun trackAdShowBlocked(placementID: String) {
        val adUnit = synchronized(adUnitLock) {
            adUnits[placementID]
        }
        if (adUnit == null) {
            Logger.w("TrackAdShowBlocked failed, placement doesn't exist")
        } else {
            adUnit.trackAdShowBlocked()
        }
    }

    @JvmStatic
    fun trackRewardedOffer(placementID: String) {
        val adUnit = synchronized(adUnitLock) {
            adUnits[placementID]
        }
        if (adUnit == null) {
            Logger.w("TrackRewardedOffer failed, placement doesn't exist")
        } else {
            adUnit.trackRewardedOffer()
        }
    }

    /**
     * For placement ids in the form of id*instance, returns the id and the instance to display in logs, otherwise returns the plain placementId description
     */
    private fun describePlacement(placementId: String): String {
        // "abc" gives "placementID: abc" and "abc*2" gives "placementID: abc, instance(2)"; with
        // "abc*2*3" only the first two parts are shown, and "abc*" shows an empty instance.
        return if (!placementId.contains("*")) "placementID: $placementId"
        else {
            val split = placementId.split("*")
            "placementID: ${split[0]}, instance(${split[1]})"
        }
    }

    private fun loadPendingAds() {
        synchronized(displayBannerLock) {
            // Iterates over a copy because entries are removed from pendingLoads inside the loop,
            // which would break iteration over the set itself.
            pendingLoads.toSet().forEach { placementID ->
                val pendingAdUnit = displayBannerUnits[placementID]

                // A queued ID without a unit stays in pendingLoads; each found unit is loaded and
                // dequeued under displayBannerLock.
                pendingAdUnit?.let {
                    Logger.d("Created new DisplayBannerAdUnit for ${describePlacement(placementID)}.")
                    Logger.i("Loading ad for ${describePlacement(placementID)}.")
                    it.loadAd()
                    pendingLoads.remove(placementID)
                }
            }
        }
    }

    /**
     * Same activity keeps the existing unit and ignores the new type; a different activity, or a
     * reference that no longer yields the activity, releases the old unit and replaces it.
     */
    private fun createAdUnit(activity: Activity, adType: AdType, placementID: String) {
        val adUnit = synchronized(adUnitLock) {
            adUnits[placementID]
        }

        adUnit?.let {
            if (it.activityRef.get() == activity) {
                return
            } else {
                it.release()
                synchronized(adUnitLock) { adUnits.remove(placementID) }
            }
        }

        // Lookup and insertion use separate lock sections, so two concurrent creations for one ID
        // can each store a unit, with the last write kept.
        synchronized(adUnitLock) {
            adUnits[placementID] = AdUnit(activity, adType, placementID)
        }
    }

    private fun createNewDisplayBannerUnit(activity: Activity, placementID: String, sdkInitialized: Boolean): DisplayBannerAdUnit {
        // Without initialization, the SDK core's dependency setup runs with the application
        // context before the factory is used, and the unit waits for a queued load.
        if (!sdkInitialized) {
            OblatecSDK.oblatecSDKCore.initDi(activity.applicationContext)
            Logger.w("Created new DisplayBannerAdUnit for placementID ${describePlacement(placementID)} on hold, waiting for a successful init")
        } else {
            Logger.i("Creating display banner view for placement: ${describePlacement(placementID)}")
        }

        val baseId = getBasePlacementId(placementID)
        // The factory receives the base ID, while the map below keeps the full ID with its
        // instance suffix.
        val newDisplayBannerAdUnit = getAdUnitFactory().create(activity, baseId)

        displayBannerUnits[placementID] = newDisplayBannerAdUnit
        if (sdkInitialized) Logger.d("Created new DisplayBannerAdUnit for ${describePlacement(placementID)}.")

        return newDisplayBannerAdUnit
    }

    private fun getAdUnitFactory(): AdUnitFactory = adUnitFactory

    /**
     * Invoked by the SDK on initialization outcome; success replays queued display banner loads.
     */
    class InitListener : SdkInitializationListener {
        override fun onInitializationSucceed() {
            loadPendingAds()
        }

        /**
         * A failed initialization leaves pendingLoads as it is, so queued placements wait for a
         * later success.
         */
        override fun onInitializationFailed(errorCode: Int, errorMessage: String) {}
    }
}
