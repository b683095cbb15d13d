/*
 * Callbacks that a scene view model sends to the ad that owns it: display, errors, privacy policy
 * taps, clicks and close. The ad view model implements them.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.ClickData
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene

/** What a scene tells the ad that shows it. */
internal interface FullscreenSceneListener {
    fun onSceneDisplayed(scene: FullscreenAdScene)

    fun onSceneError(scene: FullscreenAdScene, error: AdException)

    fun onPrivacyPolicyClicked()

    fun onSceneClicked(scene: FullscreenAdScene, clickData: ClickData)

    fun onSceneClose(scene: FullscreenAdScene)
}
