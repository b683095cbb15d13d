/*
 * The contract a single scene's view model offers to its screen and to the ad view model. It
 * covers loading the scene asset, reports from the screen such as shown, displayed, error, close
 * and skip, click-throughs, user interactions, app background changes and teardown. The ad view
 * model sets itself as listener, launches loadScene and destroys each scene when the ad ends.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.app.Activity
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.domain.model.ad.SceneCloseMetrics
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.ui.common.lifecycle.LifecycleCountdown
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.model.UserInteractionType
import io.adn.sdk.publisher.AdnClickElement

/** One scene of a fullscreen ad, as its screen and the ad's view model drive it. */
internal interface FullscreenSceneViewModel {
    val scene: FullscreenAdScene

    /** The close button shows when it reaches zero. */
    val closeCountdown: LifecycleCountdown

    fun renderingState(): RenderingState

    fun isAdClicked(): Boolean

    fun getSceneCloseMetrics(): SceneCloseMetrics

    /**
     * Suspends; the ad view model launches it for each scene on an IO dispatcher.
     */
    suspend fun loadScene(activity: Activity)

    suspend fun onLoadSceneSuccess(asset: SceneAsset)

    fun onShow()

    fun onDisplayed()

    fun onError(error: String)

    fun onError(error: AdException)

    fun onClose(autoClose: Boolean)

    fun onSceneSkipped()

    fun destroy()

    fun onPeerSceneClicked()

    fun onPrivacyPolicyClicked()

    fun onClickThrough(element: AdnClickElement, clickPosition: ClickPosition?, isUserInitiated: Boolean)

    fun hideAdControls()

    fun hideBubbleOverlay()

    fun onAppBackground()

    fun onAppForeground()

    fun setListener(listener: FullscreenSceneListener)

    fun trackBufferingPosition(positionSec: Double)

    fun trackUserInteraction(type: UserInteractionType)
}
