/*
 * Drives playback of one ad on screen: Compose state fields carry progress, mute, fullscreen, end
 * and dialog flags to the UI, while the VideoSurface callbacks onProgress and onComplete update
 * them and report tracking, analytics and listener events through communication. adId,
 * communication, adPlayer, behaviour and networkToken are lateinit, so they must be assigned
 * before showing, pausing or handling a close request. Close requests go to behaviour, which
 * answers either by skipping to completion or by pausing behind a lose-reward dialog.
 * updateAppInstallMeta must run before getAppInstallMeta, because it creates the state holder on
 * its first call.
 */
package io.tormera.sdk

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AdViewModel: ViewModel(), VideoSurface {
    val logger = LogTag(ClassNameUtils.simpleNameOf(AdViewModel::class.java))

    lateinit var adId: String
    lateinit var communication: AdActivityCommunication
    lateinit var adPlayer: VideoPlayer

    /**
     * Assigned only by updateAppInstallMeta, so reading it through getAppInstallMeta before that
     * first call throws UninitializedPropertyAccessException.
     */
    private lateinit var _appInstallMeta: MutableState<AppInstallMeta>
    /**
     * Unregistered in onCleared.
     */
    lateinit var networkToken: CallbackRegistry.Registration

    /**
     * Holds the countdown coroutine from startCountdown, which is cancelled when a close request
     * pauses the ad.
     */
    var playbackJob: Job? = null
    var isFinishPending = false
    var isExitPending = false
    var isSkipped = false
    /**
     * Cancelled on pause and restarted on resume, so its timer runs only while the player does.
     */
    var playbackCallback: DelayedRunner? = null

    val isLoseRewardDialogShown = mutableStateOf(false)
    val isInfoOpened = mutableStateOf(false)
    var progress = mutableStateOf(0f)
    /**
     * 1f serves as the "unknown" value: onProgress replaces it with the player's total the first
     * time it still reads 1f.
     */
    var duration = mutableStateOf(1f)
    var isMuted = mutableStateOf(false)
    var isFullscreen = mutableStateOf(false)
    var isEnded = mutableStateOf(false)
    var isInteractive = mutableStateOf(false)
    val showError = MutableLiveData<ShowError>()

    lateinit var behaviour: Showable

    var isCountdownActive = mutableStateOf(false)

    var displayMode: AdDisplayMode? = null

    /** A tap on the playing ad opens the app sheet (the manifest's full-screen call to action). */
    var installOnClick = true

    /**
     * Counts the progress events already sent, from 0 to 4, so each event fires at most once for
     * this view model.
     */
    private var quartileIndex = 0

    fun getAppInstallMeta(): State<AppInstallMeta> {
        return _appInstallMeta
    }

    /**
     * Starts only when the flag is already true, and clears the flag after 2000 ms on the IO
     * dispatcher.
     */
    fun startCountdown() {
        logger.v("startCountdown")

        if (isCountdownActive.value) {
            playbackJob = CoroutineScope(Dispatchers.IO).launch {
                delay(2000)
                isCountdownActive.value = false
            }
        }
    }

    fun pausePlayback() {
        adPlayer.pause()
        playbackCallback?.cancel()
    }

    fun resumePlayback() {
        adPlayer.resume()
        playbackCallback?.start()
    }

    /**
     * Reports the skip to analytics as aborted with SKIPPED and to the SKIP trackers before
     * stopping the player, then marks the ad ended and fullscreen and hides the lose-reward
     * dialog.
     */
    fun skipAd() {
        logger.v("skipAd")

        communication.repository.analytics.trackAd(
            event = AnalyticEventMeta.ShowEvents.aborted(
                error = ShowError.Type.SKIPPED
            ),
            ad = communication.ad,
        )

        communication.repository.trackingEvents.trackAd(TrackingEvent.SKIP, communication.ad)

        adPlayer.stop()

        isFullscreen.value = true
        isEnded.value = true
        isLoseRewardDialogShown.value = false
        isSkipped = true
    }

    fun handleCloseRequest() {
        logger.v("handleCloseRequest")

        // Close requests are ignored until the ad is interactive, and also while it is in
        // FULLSCREEN mode.
        if (!isInteractive.value) { return }

        if (displayMode == AdDisplayMode.FULLSCREEN) { return }

        behaviour.onCloseRequest { result ->
            when (result) {
                PlaybackAction.SKIP_TO_COMPLETION  -> {
                    skipAd()
                }

                // Pauses the ad, shows the lose-reward dialog, and stops any running countdown so
                // the countdown cannot clear its flag later.
                PlaybackAction.PAUSE_AD -> {
                    pausePlayback()

                    isLoseRewardDialogShown.value = true

                    playbackJob?.cancel()

                    isCountdownActive.value = false
                }
            }
        }
    }

    fun showAd(activity: Activity, type: AdDisplayMode) {
        logger.v("startShowAd - adId = $adId, type = $type")

        // When offline, the exit is only marked as pending; the ad is still handed to
        // behaviour.show.
        if (!communication.networkMonitor.state.connected) {
            isExitPending = true
        }

        behaviour.show(activity)
    }

    override fun onProgress(current: Float, total: Float) {
        if (duration.value == 1f) {
            duration.value = total
        }

        progress.value = current

        val progress = current / total

        // Rounded to two decimal places before the quartile checks
        var multiplier = 1.0
        repeat(2) { multiplier *= 10 }
        val progressRounded = kotlin.math.round(progress * multiplier) / multiplier

        val currentAd = communication.ad
        val repo = communication.repository

        // Each branch checks one specific index, so a call sends at most one event. If the first
        // callback arrives at 0.6, it sends START, the next sends FIRST_QUARTILE, and the one
        // after sends MIDPOINT.
        val event = when {
            // Uses a strict > 0.0, so progress under 0.005 rounds to zero and does not count as
            // the start.
            quartileIndex == 0 && progressRounded > 0.0 -> {
                quartileIndex++
                VideoProgressEvent.START
            }

            quartileIndex == 1 && progressRounded >= 0.25 -> {
                quartileIndex++
                VideoProgressEvent.FIRST_QUARTILE
            }

            quartileIndex == 2 && progressRounded >= 0.50 -> {
                quartileIndex++
                VideoProgressEvent.MIDPOINT
            }

            quartileIndex == 3 && progressRounded >= 0.75 -> {
                quartileIndex++
                VideoProgressEvent.THIRD_QUARTILE
            }

            else -> null
        }

        if (event != null) {
            logger.v("onPlaying - ${event.name}")

            repo.trackingEvents.trackAd(
                event.trackerEvent,
                currentAd,
                null,
            )

            repo.analytics.trackAd(
                AnalyticEventMeta.ShowEvents.playback(
                    event = event.playbackEvent,
                ),
                ad = currentAd,
                null,
            )

            communication.listener.onShowPlaybackEvent(event.playbackEvent)
        }
    }

    /**
     * Completion is not part of the quartile chain; VIDEO_END is sent here instead, and isEnded is
     * set only after both reports.
     */
    override fun onComplete() {
        logger.v("onFinish - adId = $adId")

        isFullscreen.value = true

        val repo = communication.repository

        val storedAd = communication.ad

        repo.analytics.trackAd(
            event = AnalyticEventMeta.ShowEvents.complete(
                reason = "completed",
            ),
            ad = storedAd,
        )

        repo.trackingEvents.trackAd(TrackingEvent.VIDEO_END, storedAd)

        isEnded.value = true
    }

    fun onShowError(error: ShowError) {
        logger.v("onShowError - adId = $adId, type = ${error.type}")

        showError.value = error
    }

    /**
     * The default is read from the network monitor at each call. displayMode changes only when it
     * disagrees with connectivity. Online with no mode sets FULLSCREEN or SMALL from isFullscreen.
     * Offline with a mode clears the mode unless the ad is fullscreen.
     */
    fun updateAppInstallMeta(isConnected: Boolean = communication.networkMonitor.state.connected) {
        val hasDisplayMode = displayMode != null
        if (hasDisplayMode || isConnected) {
            if (!hasDisplayMode || !isConnected) {
                if (hasDisplayMode) {
                    if (!isFullscreen.value) {
                        displayMode = null
                    }
                } else {
                    displayMode = if (isFullscreen.value) AdDisplayMode.FULLSCREEN else AdDisplayMode.SMALL
                }
            }
        }

        val app = communication.ad.advertising.targetApp

        val image = if (app.iconUrl != null) {
            communication.imageLoader.getCachedImage(app.iconUrl)
        } else {
            null
        }

        // One more than the unclaimed rewards; for example, 2 unclaimed rewards give 3.
        val rewardsCount = communication.rewardsManager
            .getUnclaimedRewards()
            .count() + 1

        val state = AppInstallMeta(
            viewType = displayMode,
            isOnline = isConnected,
            name = app.storeName,
            iconBitmap = image?.result?.getOrNull() as? ImageBitmap,
            unclaimedRewards = rewardsCount,
        )

        // The first call creates the holder; later calls write its value, so observers of the same
        // State see the update.
        if (::_appInstallMeta.isInitialized) {
            _appInstallMeta.value = state
        } else {
            _appInstallMeta = mutableStateOf(state)
        }
    }

    override fun onCleared() {
        super.onCleared()

        // Returns early if the ad was never wired up; otherwise releases the player and the
        // network registration.
        if (!::communication.isInitialized) { return }

        adPlayer.release()

        networkToken.unregister()
    }
}
