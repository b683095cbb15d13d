/*
 * Turns fullscreen ad domain models into what the fullscreen activity and its scene views consume.
 * It produces the activity settings (orientation, keep-screen-on, restore), click records for
 * reporting, and per-scene UI state for HTML, image and video creatives. The three scene mappers
 * build only their media asset and pass it to the private toUiState extension, which fills the
 * fields every scene shares: id, promoted app, close configuration, close icon and its content
 * description. The scene controller calls mapToClickData at click time, so the interaction delay
 * is measured against the clock at that moment.
 */
package io.adn.sdk.internal.ui.fullscreen.mapper

import android.app.Activity
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import io.adn.sdk.R
import io.adn.sdk.internal.domain.model.ad.AdOrientation
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.ClickCoordinates
import io.adn.sdk.internal.domain.model.ad.ClickData
import io.adn.sdk.internal.domain.model.ad.FullscreenAdConfig
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.RedirectionStrategy
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.model.AdAssetUiState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenActivityConfig
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import io.adn.sdk.internal.ui.fullscreen.model.PromotedAppUiState
import io.adn.sdk.publisher.AdnClickElement

/**
 * Maps a [FullscreenAdConfig] to the activity configuration.
 *
 * @param activity The current activity instance.
 * @param config The fullscreen ad configuration.
 * @return A [FullscreenActivityConfig] object containing the extracted configuration.
 */
fun mapToActivityConfig(
    activity: Activity,
    config: FullscreenAdConfig,
): FullscreenActivityConfig {
    // Only the orientation needs the activity; keepScreenOn and adRestoreEnabled are copied
    // unchanged.
    return FullscreenActivityConfig(
        orientation = mapToActivityOrientation(activity, config.orientation),
        keepScreenOn = config.keepScreenOn,
        adRestoreEnabled = config.adRestoreEnabled,
    )
}

/**
 * Converts an [AdOrientation] to an [ActivityInfo] screen orientation constant.
 *
 * @param activity The current activity instance.
 * @param orientation The requested ad orientation, or null to keep the activity's one.
 * @return The corresponding [ActivityInfo] screen orientation constant.
 */
fun mapToActivityOrientation(
    activity: Activity,
    orientation: AdOrientation?,
): Int {
    // The when is used as an expression with no else branch, so a new AdOrientation value will not
    // compile here until it gets its own mapping.
    return when (orientation) {
        AdOrientation.Portrait -> SCREEN_ORIENTATION_PORTRAIT
        AdOrientation.Landscape -> SCREEN_ORIENTATION_LANDSCAPE
        // With no ad orientation, the activity's current requestedOrientation is returned, so
        // applying the result leaves the orientation as it is.
        null -> activity.requestedOrientation
    }
}

/**
 * Converts an [AdnClickElement] to a [ClickData] object.
 *
 * @param assetId The ID of the asset that was clicked.
 * @param assetType The type of asset that was clicked.
 * @param element The element that was clicked.
 * @param clickPosition The position where the click occurred, or null if not available.
 * @param isAutomatic Whether the click was automatic (default: false).
 * @param isExternalRedirection Whether the click leads to external redirection (default: true).
 * @param showTime The timestamp when the ad was shown in milliseconds.
 * @return The corresponding [ClickData] object with click information.
 */
fun mapToClickData(
    assetId: String?,
    assetType: String?,
    element: AdnClickElement,
    clickPosition: ClickPosition?,
    isAutomatic: Boolean = false,
    isExternalRedirection: Boolean = true,
    showTime: Long?,
): ClickData {
    return ClickData(
        assetId = assetId,
        assetType = assetType,
        isAutomatic = isAutomatic,
        clickElement = element,
        clickCoordinates = clickPosition?.let { ClickCoordinates(it.x, it.y) },
        isExternalRedirection = isExternalRedirection,
        interactionDelay = showTime?.let { System.currentTimeMillis() - it },
    )
}

/**
 * Converts an [FullscreenAdScene.Html] to an [FullscreenAdSceneUiState] with [AdAssetUiState.Html] content.
 *
 * @param scene The HTML fullscreen ad scene domain model.
 * @return The corresponding [FullscreenAdSceneUiState] with [AdAssetUiState.Html] content.
 */
fun mapToFullscreenHtmlSceneUiState(scene: FullscreenAdScene.Html): FullscreenAdSceneUiState<AdAssetUiState.Html> {
    // The HTML asset carries only the scene config; unlike the image and video mappers, no
    // clickable flag is derived from the redirection strategy.
    return scene.toUiState(
        AdAssetUiState.Html(scene.config),
    )
}

/**
 * Converts an [FullscreenAdScene.Image] to an [FullscreenAdSceneUiState] with [AdAssetUiState.Image] content.
 *
 * @param scene The image fullscreen ad scene domain model.
 * @return The corresponding [FullscreenAdSceneUiState] with [AdAssetUiState.Image] content.
 */
fun mapToFullscreenImageSceneUiState(scene: FullscreenAdScene.Image): FullscreenAdSceneUiState<AdAssetUiState.Image> {
    return scene.toUiState(
        media =
            AdAssetUiState.Image(
                config = scene.config,
                isMediaClickable = mapRedirectionStrategy(scene.config.redirectionStrategy),
            ),
    )
}

/**
 * Converts an [FullscreenAdScene.Video] to an [FullscreenAdSceneUiState] with [AdAssetUiState.Video] content.
 *
 * @param scene The video fullscreen ad scene domain model.
 * @return The corresponding [FullscreenAdSceneUiState] with [AdAssetUiState.Video] content.
 */
fun mapToFullscreenVideoSceneUiState(scene: FullscreenAdScene.Video): FullscreenAdSceneUiState<AdAssetUiState.Video> {
    return scene.toUiState(
        media =
            AdAssetUiState.Video(
                config = scene.config,
                isMediaClickable = mapRedirectionStrategy(scene.config.redirectionStrategy),
                isMute = scene.isMute(),
            ),
    )
}

/**
 * Converts an [AdPromotedApp] to a [PromotedAppUiState] object.
 *
 * @param promotedApp The promoted app to be converted to UI state.
 * @return The corresponding [PromotedAppUiState] object with the app information.
 */
fun mapToPromotedAppUiState(promotedApp: AdPromotedApp): PromotedAppUiState {
    return PromotedAppUiState(
        icon = null,
        iconUrl = promotedApp.iconUrl,
        name = promotedApp.name,
        description = promotedApp.description,
    )
}

/**
 * Converts an [FullscreenAdScene] to an [FullscreenAdSceneUiState], using the given [media] instance.
 *
 * @param T Asset Type.
 * @receiver The fullscreen ad scene domain model.
 * @param media The Ui state asset.
 * @return The corresponding [FullscreenAdSceneUiState] with [media] content.
 */
private fun <T : AdAssetUiState> FullscreenAdScene.toUiState(media: T): FullscreenAdSceneUiState<T> {
    return FullscreenAdSceneUiState(
        id = this.id,
        promotedApp = this.promotedApp?.let { mapToPromotedAppUiState(it) },
        closeButtonConfig = this.config.closeConfig,
        closeIconRes = mapCloseIcon(isLastScene),
        closeContentDescRes = R.string.adn__close_button_content_description,
        asset = media,
    )
}

/**
 * Returns the appropriate close icon resource based on whether it is the last scene.
 *
 * @param isLastScene Whether this is the last scene of the advertisement.
 * @return The resource ID of the close icon.
 */
private fun mapCloseIcon(isLastScene: Boolean): Int = if (isLastScene) R.drawable.adn_ic_close else R.drawable.adn_ic_skip

/**
 * Returns whether the redirection strategy allows redirection.
 *
 * @return True if redirection is allowed, false otherwise.
 */
private fun mapRedirectionStrategy(redirectionStrategy: RedirectionStrategy): Boolean =
    redirectionStrategy != RedirectionStrategy.DisableAll
