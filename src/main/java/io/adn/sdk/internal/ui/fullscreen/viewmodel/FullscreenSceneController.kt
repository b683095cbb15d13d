/*
 * Drives a single fullscreen ad scene from asset loading to close. It loads the promoted-app and
 * scene assets, writes the results into the shared sceneUiState flow, records close metrics and
 * diagnostic events, and forwards display, click, error and close callbacks to the scene listener.
 * Lifecycle steps go to lifecycleExecutor under one event key each (Shown, Displayed, Clicked,
 * Destroyed), and isAdClicked reads the Clicked key back. Every listener callback uses a safe call
 * on a nullable field, so setListener must run before any event that should be delivered. Both
 * onClose and destroy drop the listener, after which later events reach no one.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.app.Activity
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.common.utils.OnceExecutor
import io.adn.sdk.internal.data.repository.SceneCloseMetricsCollector
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.domain.model.ad.SceneCloseMetrics
import io.adn.sdk.internal.domain.model.ad.creativeAnalyticsType
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.domain.usecase.PrepareFullscreenSceneAssetsUseCase
import io.adn.sdk.internal.ui.common.lifecycle.LifecycleCountdown
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.mapper.mapToClickData
import io.adn.sdk.internal.ui.fullscreen.model.AdAssetUiState
import io.adn.sdk.internal.ui.fullscreen.model.BubbleOverlayState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdLifecycleEvent
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import io.adn.sdk.internal.ui.fullscreen.model.UserInteractionType
import io.adn.sdk.publisher.AdnClickElement
import kotlinx.coroutines.flow.MutableStateFlow

internal class FullscreenSceneController<T : AdAssetUiState>(
    override val scene: FullscreenAdScene,
    // Dependencies
    private val prepareAssetsUseCase: PrepareFullscreenSceneAssetsUseCase,
    private val diagnosticReporter: DiagnosticReporter,
    // States
    private val sceneUiState: MutableStateFlow<FullscreenAdSceneUiState<T>>,
    private val sceneCloseMetrics: SceneCloseMetricsCollector,
) : FullscreenSceneViewModel {
    // --- Fields ---
    private var sceneListener: FullscreenSceneListener? = null
    /**
     * Stays null until onShow, so clicks before that report a null interaction delay.
     */
    private var showTime: Long? = null
    /**
     * Set by a GoToStore click and read on the next onAppForeground, which then closes the scene
     * instead of hiding the bubble; cleared in finalizeClose.
     */
    private var shouldCloseAfterStoreRedirect = false

    /**
     * The configured delay is in seconds: a delay of 5 gives 5000 ms counted in 1000 ms steps.
     * onError later resets it with 0.
     */
    override val closeCountdown: LifecycleCountdown =
        LifecycleCountdown(
            totalTimeMillis = scene.config.closeConfig.delay * 1000L,
            countDownIntervalMillis = 1000L,
        )

    private val lifecycleExecutor = OnceExecutor<FullscreenAdLifecycleEvent>()

    /**
     * Created once per controller and reused; the buffering position and the auto-close flag are
     * added to it before it is reported at close.
     */
    private val diagnosticSceneShow = DiagnosticEventBuilder.FullscreenSceneShow(scene)
    /**
     * Overwritten with the clicked element and clickthrough flag before each report, so every
     * click report reuses this one instance.
     */
    private val diagnosticAdClick = DiagnosticEventBuilder.FullscreenAdClick(scene)

    private val isBubbleOverlayEnabled = scene.config.bubbleOverlayConfig.enabled

    /**
     * Starts as Progress, becomes Success only in onLoadSceneSuccess and Failure only in onError;
     * reportRenderingState reads it at close.
     */
    private var renderingState: RenderingState = RenderingState.Progress

    override fun renderingState(): RenderingState = renderingState

    // --- Scene & Lifecycle ---
    override suspend fun loadScene(activity: Activity) {
        // Load promoted app assets
        loadPromotedAppAssets()

        // Load fullscreen scene assets
        loadSceneAssets(activity)
    }

    suspend fun loadSceneAssets(activity: Activity) {
        prepareAssetsUseCase
            .loadSceneAsset(activity, scene)
            .onSuccess { onLoadSceneSuccess(it) }
            .onFailure {
                // The underlying throwable is only logged; the listener receives a generic
                // AssetDownloadError through onError.
                Logger.e("FullscreenSceneDelegate", it)
                onError(AdException(AdError.AssetDownloadError))
            }
    }

    override suspend fun onLoadSceneSuccess(asset: SceneAsset) {
        renderingState = RenderingState.Success
        sceneUiState.updateAsset(asset)
    }

    override fun onShow() {
        // The show time used for click delays, the metrics show mark and the start of the show
        // diagnostic are all tied to the Shown key.
        lifecycleExecutor.runOnce(FullscreenAdLifecycleEvent.Shown) {
            showTime = System.currentTimeMillis()
            sceneCloseMetrics.onSceneShow()
            // Report start of scene show diagnostic event
            diagnosticReporter.reportStart(diagnosticSceneShow)
        }
    }

    override fun onDisplayed() {
        lifecycleExecutor.runOnce(FullscreenAdLifecycleEvent.Displayed) {
            sceneListener?.onSceneDisplayed(scene)
        }
    }

    override fun onError(error: String) {
        // String errors from the rendering side are wrapped as AssetRenderingError, with the
        // message attached.
        onError(AdException(AdError.AssetRenderingError, error))
    }

    override fun onError(error: AdException) {
        renderingState = RenderingState.Failure(error)
        sceneUiState.updateCloseClickableRatio(1f) // Make close button fully clickable on error
        closeCountdown.reset(0L)
        // The listener is told last, after renderingState and the close controls have been
        // updated.
        sceneListener?.onSceneError(scene, error)
    }

    override fun getSceneCloseMetrics(): SceneCloseMetrics = sceneCloseMetrics.buildMetrics()

    override fun onClose(autoClose: Boolean) {
        // Close metrics and the auto-close property are recorded first, so the show diagnostic
        // reported next carries them. finalizeClose runs last because it drops the listener.
        trackClose(autoClose)
        reportRenderingState()
        finalizeClose()
    }

    override fun onPeerSceneClicked() {
        // A click on a peer scene only unlocks this scene's close button, through the same Clicked
        // key; it records no metrics, notifies no listener and reports no diagnostic.
        updateClickState()
    }

    override fun onPrivacyPolicyClicked() {
        sceneListener?.onPrivacyPolicyClicked()
    }

    // --- State Update ---
    override fun hideAdControls() {
        sceneUiState.updateAdControlsVisibility(false)
    }

    override fun hideBubbleOverlay() {
        sceneUiState.updateBubbleOverlayState(BubbleOverlayState.Hidden)
    }

    /**
     * Reads the Clicked key that updateClickState passes to lifecycleExecutor, set either by a
     * click-through here or by a peer scene click.
     */
    override fun isAdClicked(): Boolean = lifecycleExecutor.hasRun(FullscreenAdLifecycleEvent.Clicked)

    override fun onAppBackground() {
        sceneCloseMetrics.onAppBackground()
    }

    // --- Interaction & Tracking ---
    override fun onAppForeground() {
        sceneCloseMetrics.onAppForeground()
        // Returning from a store redirect closes the scene as a user close; any other return to
        // the foreground just hides the bubble overlay.
        if (shouldCloseAfterStoreRedirect) {
            onClose(autoClose = false)
        } else {
            hideBubbleOverlay()
        }
    }

    override fun onClickThrough(
        element: AdnClickElement,
        clickPosition: ClickPosition?,
        isUserInitiated: Boolean,
    ) {
        // A click that shows the bubble stops here. It gets no metrics, listener callback, close
        // unlock or store flag, only a diagnostic with isClickthrough false.
        if (handleBubbleOverlayIfNeeded(element, clickPosition)) return

        sceneCloseMetrics.onClickThrough(element)
        notifySceneClick(element, clickPosition, isUserInitiated)
        updateClickState()
        reportDiagnosticClick(element)
        handlePostClickBehavior(element)
    }

    override fun onSceneSkipped() {
        sceneCloseMetrics.onSceneSkipped()
    }

    override fun setListener(listener: FullscreenSceneListener) {
        sceneListener = listener
    }

    override fun trackBufferingPosition(positionSec: Double) {
        diagnosticSceneShow.updateBufferingPosition(positionSec)
    }

    override fun trackUserInteraction(type: UserInteractionType) {
        sceneCloseMetrics.onUserInteraction(type)
    }

    // --- Helpers (Internal) ---
    /**
     * Handles bubble overlay display logic only for MainMedia clicks when bubble overlay is enabled.
     *
     * @return true if bubble overlay was shown and click handling should be skipped
     */
    private fun handleBubbleOverlayIfNeeded(
        clickElement: AdnClickElement,
        clickPosition: ClickPosition?,
    ): Boolean {
        // With the overlay disabled, every click is treated as a click-through.
        if (!isBubbleOverlayEnabled) return false

        // Only handle bubble overlay for MainMedia clicks with valid position
        val shouldShowBubble = clickElement is AdnClickElement.MainMedia && clickPosition != null

        // Only a MainMedia click with a known position opens the overlay. A MainMedia click with a
        // null position, or any other element, falls through to a normal click-through.
        return if (shouldShowBubble) {
            showBubbleOverlay(clickPosition)
            reportDiagnosticClick(clickElement, isClickthrough = false)
            true
        } else {
            false
        }
    }

    private fun showBubbleOverlay(position: ClickPosition) {
        sceneUiState.updateBubbleOverlayState(BubbleOverlayState.Visible(position))
    }

    private fun handlePostClickBehavior(clickElement: AdnClickElement) {
        if (clickElement is AdnClickElement.GoToStore) shouldCloseAfterStoreRedirect = true
    }

    private fun loadPromotedAppAssets() {
        scene.promotedApp?.let {
            // A null result leaves the promoted app UI state untouched.
            val promotedAppAsset = prepareAssetsUseCase.loadPromotedAppAsset(it)
            if (promotedAppAsset != null) sceneUiState.updatePromotedApp(promotedAppAsset)
        }
    }

    private fun notifySceneClick(
        element: AdnClickElement,
        clickPosition: ClickPosition?,
        isUserInitiated: Boolean,
    ) {
        // isExternalRedirection keeps its default of true, and any click not initiated by the user
        // is marked automatic.
        val clickData =
            mapToClickData(
                assetId = scene.id,
                assetType = scene.creativeAnalyticsType(),
                element = element,
                clickPosition = clickPosition,
                isAutomatic = !isUserInitiated,
                showTime = showTime,
            )
        sceneListener?.onSceneClicked(scene, clickData)
    }

    private fun reportDiagnosticClick(
        clickElement: AdnClickElement,
        isClickthrough: Boolean = true,
    ) {
        diagnosticAdClick.updateProperties(clickElement, isClickthrough)
        diagnosticReporter.reportEvent(diagnosticAdClick)
    }

    private fun updateClickState() {
        // Makes the close button fully clickable under the Clicked key, which is shared with
        // onPeerSceneClicked and read by isAdClicked.
        lifecycleExecutor.runOnce(FullscreenAdLifecycleEvent.Clicked) {
            sceneUiState.updateCloseClickableRatio(1f)
        }
    }

    private fun trackClose(autoClose: Boolean) {
        sceneCloseMetrics.onSceneClose(autoClose)
        diagnosticSceneShow.updateAutoCloseProperty(autoClose)
    }

    /**
     * A scene closed while still in Progress, for example before its assets loaded, reports
     * neither success nor failure.
     */
    private fun reportRenderingState() =
        when (val state = renderingState) {
            is RenderingState.Failure -> diagnosticReporter.reportFailure(diagnosticSceneShow, state.exception)
            RenderingState.Success -> diagnosticReporter.reportSuccess(diagnosticSceneShow)
            else -> Unit
        }

    override fun destroy() {
        // Clears the listener and releases the scene's prepared assets through the use case under
        // the Destroyed key; sceneUiState is left as it is.
        lifecycleExecutor.runOnce(FullscreenAdLifecycleEvent.Destroyed) {
            sceneListener = null
            prepareAssetsUseCase.clearSceneAssets(scene)
        }
    }

    private fun finalizeClose() {
        sceneListener?.onSceneClose(scene)
        // Clearing the store flag means a later foreground return will not trigger another close.
        shouldCloseAfterStoreRedirect = false
        sceneListener = null
    }
}
