/*
 * Per-media scene view models that delegate the whole FullscreenSceneViewModel contract to a scene
 * controller. Each adds only the typed scene UI state that its screen collects. The video one also
 * creates the player and turns its start, completion and error callbacks into tracking calls plus
 * the matching scene reports.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.content.Context
import android.widget.VideoView
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.tracking.AdVideoTracker
import io.adn.sdk.internal.domain.usecase.PrepareFullscreenSceneAssetsUseCase
import io.adn.sdk.internal.ui.common.video.VideoPlayerFactory
import io.adn.sdk.internal.ui.fullscreen.model.AdAssetUiState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import kotlinx.coroutines.flow.StateFlow

/** An HTML scene; its controller loads, tracks and closes it. */
internal class FullscreenHtmlSceneViewModel(
    adScene: FullscreenAdScene.Html,
    prepareAssetsUseCase: PrepareFullscreenSceneAssetsUseCase,
    sceneController: FullscreenSceneController<AdAssetUiState.Html>,
    val sceneUiState: StateFlow<FullscreenAdSceneUiState<AdAssetUiState.Html>>,
) : FullscreenSceneViewModel by sceneController

/** An image scene; its controller loads, tracks and closes it. */
internal class FullscreenImageSceneViewModel(
    sceneController: FullscreenSceneController<AdAssetUiState.Image>,
    val sceneUiState: StateFlow<FullscreenAdSceneUiState<AdAssetUiState.Image>>,
) : FullscreenSceneViewModel by sceneController

/** A video scene: the player comes from [videoPlayerFactory], its playback goes to [adVideoTracker]. */
internal class FullscreenVideoSceneViewModel(
    adScene: FullscreenAdScene.Video,
    private val videoPlayerFactory: VideoPlayerFactory,
    private val adVideoTracker: AdVideoTracker,
    sceneController: FullscreenSceneController<AdAssetUiState.Video>,
    val sceneUiState: StateFlow<FullscreenAdSceneUiState<AdAssetUiState.Video>>,
) : FullscreenSceneViewModel by sceneController {

    fun createPlayer(context: Context): VideoView = videoPlayerFactory.create(context)

    fun onVideoStarted() {
        adVideoTracker.track("start")
        // Display is reported only once playback has started, not when the screen is first shown.
        onDisplayed()
    }

    /** A played-out video can be closed at once. */
    fun onVideoCompleted(durationMillis: Int) {
        adVideoTracker.track("complete")
        // Converts the duration from milliseconds to fractional seconds, so 15500 is tracked as
        // 15.5.
        trackBufferingPosition(durationMillis / 1000.0)
        closeCountdown.reset(0L)
    }

    fun onVideoError(what: Int) {
        adVideoTracker.track("error $what")
        // The player's what code is both tracked and passed to onError as text, so what 1 becomes
        // "video player error 1".
        onError("video player error $what")
    }
}
