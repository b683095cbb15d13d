package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.app.Activity
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.common.utils.isIntentUrl
import io.adn.sdk.internal.data.service.ExternalLinkNavigator
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.AdLink
import io.adn.sdk.internal.domain.model.ad.ClickData
import io.adn.sdk.internal.domain.model.ad.DisplayMode
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEvent
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.tracking.FullscreenAdTracker
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdUiState
import io.adn.sdk.internal.ui.fullscreen.model.OverlayMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Runs a fullscreen ad's scenes in order. A Push scene replaces the shown one; an Overlay or BlurOverlay scene is
 * drawn over it. Closing a scene shows the next one; closing the last one ends the ad with a user Dismiss. A click
 * opens the scene's link through [link].
 */
internal class FullscreenAdViewModel(
    private val ad: FullscreenAdEntity,
    sceneViewModels: List<FullscreenSceneViewModel>,
    private val link: ExternalLinkNavigator,
    diagnosticReporter: DiagnosticReporter,
    private val adTracker: FullscreenAdTracker,
) : FullscreenSceneListener {
    val sceneViewModels: List<FullscreenSceneViewModel> = sceneViewModels

    private val state = MutableStateFlow(FullscreenAdUiState())
    val uiState: StateFlow<FullscreenAdUiState> = state.asStateFlow()

    private val events = MutableSharedFlow<FullscreenAdEvent>(extraBufferCapacity = 64)
    val adEvent: Flow<FullscreenAdEvent> = events.asSharedFlow()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var started = false
    private var impressionTracked = false
    private var dismissed = false

    /** The first call loads every scene and shows the first; a relaunched screen finds the ad where it was. */
    fun onActivityCreated(activity: Activity) {
        if (started) return
        started = true
        sceneViewModels.forEach { sceneViewModel ->
            sceneViewModel.setListener(this)
            scope.launch { sceneViewModel.loadScene(activity) }
        }
        showScene(0)
    }

    /** The screen went away without the user closing the ad. */
    fun onActivityDestroyed() {
        dismiss(byUser = false)
    }

    override fun onSceneDisplayed(scene: FullscreenAdScene) {
        if (!impressionTracked) {
            impressionTracked = true
            adTracker.trackImpression(ad.impressionTrackers)
        }
        events.tryEmit(FullscreenAdEvent.Displayed(scene.id))
    }

    /** The failed scene's controller has made its close button available: the user closes it and the ad goes on. */
    override fun onSceneError(scene: FullscreenAdScene, error: AdException) {
        events.tryEmit(FullscreenAdEvent.SceneError(scene.id, error))
    }

    override fun onPrivacyPolicyClicked() {
        Logger.d(TAG, "privacy policy clicked")
    }

    override fun onSceneClicked(scene: FullscreenAdScene, clickData: ClickData) {
        val target = scene.link
        adTracker.trackClick(clickData, (target as? AdLink.Fullscreen)?.clickTrackers.orEmpty())
        sceneViewModels.filter { it.scene !== scene }.forEach { it.onPeerSceneClicked() }
        val url = target.clickThroughUrl
        // Web links open in a custom tab, or the browser when none can; intent: and app links go to their app.
        val opened = if (url.startsWith("http", ignoreCase = true) && !url.isIntentUrl()) {
            link.open(url) || link.openDeeplink(url)
        } else {
            link.openDeeplink(url)
        }
        events.tryEmit(FullscreenAdEvent.Clicked(scene.id, url, opened))
    }

    override fun onSceneClose(scene: FullscreenAdScene) {
        val index = sceneViewModels.indexOfFirst { it.scene === scene }
        if (index < 0) return
        adTracker.trackSceneClose(sceneViewModels[index].getSceneCloseMetrics())
        if (scene.isLastScene || index == sceneViewModels.lastIndex) {
            dismiss(byUser = true)
        } else {
            showScene(index + 1)
        }
    }

    private fun showScene(index: Int) {
        val sceneViewModel = sceneViewModels.getOrNull(index) ?: return dismiss(byUser = true)
        state.update {
            when (sceneViewModel.scene.config.displayMode) {
                DisplayMode.Push -> it.copy(activeSceneIndex = index, overlaySceneIndex = null, overlayMode = OverlayMode.None)
                DisplayMode.Overlay -> it.copy(overlaySceneIndex = index, overlayMode = OverlayMode.Plain)
                DisplayMode.BlurOverlay -> it.copy(overlaySceneIndex = index, overlayMode = OverlayMode.Blurred)
            }
        }
    }

    private fun dismiss(byUser: Boolean) {
        if (dismissed) return
        dismissed = true
        sceneViewModels.forEach { it.destroy() }
        scope.cancel()
        events.tryEmit(FullscreenAdEvent.Dismiss(byUser))
    }

    private companion object {
        const val TAG = "FullscreenAd"
    }
}
