/*
 * Turns a parsed VAST ad and its bid response into a fullscreen ad entity made of an ordered list
 * of scenes. mapToFullscreenAd walks the VAST creatives in order. It sends linear creatives to
 * video scenes and companion creatives to image or HTML scenes, and each scene looks up its
 * creative config by placement and position. Every scene-config mapper passes its close config
 * through validateCloseConfig, so the scene flagged as last can never show a GoToStore close
 * button. Events from the "redirection" extension are attached as extra click trackers on every
 * scene, and a companion with no resources fails the whole mapping with an AdException.
 */
package io.adn.sdk.internal.data.mapper

import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.VideoPreloadStrategy
import io.adn.sdk.internal.domain.model.ad.AdCloseConfig
import io.adn.sdk.internal.domain.model.ad.AdConfig
import io.adn.sdk.internal.domain.model.ad.getCreativeConfigOrDefault
import io.adn.sdk.internal.domain.model.ad.AdCreativeConfig
import io.adn.sdk.internal.domain.model.ad.AdLink
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.DisplayMode
import io.adn.sdk.internal.domain.model.ad.FullscreenAdConfig
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.FullscreenAdSceneConfig
import io.adn.sdk.internal.domain.model.ad.HtmlContent
import io.adn.sdk.internal.domain.model.ad.IFrameDelivery
import io.adn.sdk.internal.domain.model.ad.VastAdEntity
import io.adn.sdk.internal.domain.model.ad.VastCreative
import io.adn.sdk.internal.domain.model.ad.VastResource
import io.adn.sdk.internal.domain.model.ui.CloseButtonType
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Maps a VastAdEntity and BidResponse to a FullscreenAdEntity for full-screen ad rendering.
 */
internal fun mapToFullscreenAd(
    vast: VastAdEntity,
    bidResponse: BidResponse,
): FullscreenAdEntity {
    // These bid-response values are read once and shared by every scene; the config is indexed per
    // scene further down.
    val adConfig = bidResponse.adConfig
    val promotedApp = bidResponse.promotedApp
    val dynamicAssets = bidResponse.extras
    val placement = bidResponse.placement

    // Extract redirection tracking from VAST extensions
    val redirectionTracking = vast.extensions
        .firstOrNull { it.name == "redirection" }
        ?.customEvents ?: emptyList()

    // Extract scene close tracking from VAST extensions
    val sceneCloseTrackers = vast.extensions
        .firstOrNull { it.name == "sceneClose" }
        ?.customEvents ?: emptyList()

    // For an empty creative list this is -1, so no index matches and the scene list comes out
    // empty. With three creatives it is 2, and only the third scene is flagged as last.
    val lastIndex = vast.creatives.lastIndex

    // mapIndexed keeps the VAST creative order. The index is both the scene's index and the key
    // for its per-scene creative config.
    val scenes = vast.creatives.mapIndexed { index, creative ->
        val isLastScene = index == lastIndex

        // Because this when is used as a value with no else branch, it must be exhaustive, so
        // Linear and Companion are the only VastCreative cases.
        when (creative) {
            is VastCreative.Linear -> mapLinearCreative(
                index, creative, redirectionTracking,
                placement, promotedApp, adConfig, isLastScene,
            )

            is VastCreative.Companion -> mapCompanionCreative(
                index, creative, redirectionTracking,
                placement, promotedApp, adConfig, isLastScene,
            )
        }
    }.toMutableList()

    // Impression and scene-close trackers apply to the whole ad, not to a single scene.
    // Orientation comes straight from the bid response rather than from the ad config.
    return FullscreenAdEntity(
        placement = placement,
        scenes = scenes,
        impressionTrackers = vast.impressionTracking,
        sceneCloseTrackers = sceneCloseTrackers,
        dynamicAssets = dynamicAssets,
        config = FullscreenAdConfig(
            keepScreenOn = adConfig.keepScreenOn,
            adRestoreEnabled = adConfig.adRestoreEnabled,
            requestedOrientation = bidResponse.orientation,
        ),
    )
}

// ----------------------------------------------------------------
// Scene mapping helpers
// ----------------------------------------------------------------

private fun mapLinearCreative(
    index: Int,
    linear: VastCreative.Linear,
    redirectionTracking: List<String>,
    placement: AdnAdPlacement,
    promotedApp: AdPromotedApp,
    adConfig: AdConfig,
    isLastScene: Boolean,
) = FullscreenAdScene.Video(
    index = index,
    sceneId = linear.id,
    videoUrl = linear.mediaFileUrl,
    preloadStrategy = VideoPreloadStrategy.from(linear.deliveryMode),
    autoSkipEnabled = false,
    isLastScene = isLastScene,
    link = AdLink.Fullscreen(
        clickThroughUrl = linear.clickThroughUrl,
        clickTrackers = linear.clickTracking,
        extensionClickTrackers = redirectionTracking,
    ),
    promotedApp = promotedApp,
    config = mapAdVideoConfig(
        adConfig.getCreativeConfigOrDefault(placement, index),
        isLastScene,
    ),
    trackingEvents = mapToAdVideoTracking(linear.tracking),
    videoMetadata = linear.videoMetadata,
)

/**
 * Builds an image or HTML scene depending on which resource wins selection. Any failure from
 * resource selection happens before any other work.
 */
private fun mapCompanionCreative(
    index: Int,
    companion: VastCreative.Companion,
    redirectionTracking: List<String>,
    placement: AdnAdPlacement,
    promotedApp: AdPromotedApp,
    adConfig: AdConfig,
    isLastScene: Boolean,
): FullscreenAdScene {
    // Throws AdError.NoCompanionCreativesError when the companion carries no resources.
    val resource = selectHighestPriorityResource(companion.resources)
    // Uses the same placement and index lookup as the video path, so per-position config applies
    // whatever the creative type.
    val sceneAdConfig = adConfig.getCreativeConfigOrDefault(placement, index)
    val sceneLink = AdLink.Fullscreen(
        clickThroughUrl = companion.clickThroughUrl,
        clickTrackers = companion.clickTracking,
        extensionClickTrackers = redirectionTracking,
    )
    // Requires an exact, case-sensitive match. Any other type, including null, counts as a regular
    // scene.
    val isEndCard = companion.type == "end-card"
    // Only end cards take the configured end-card display mode. Image scenes ignore this value,
    // because mapImageConfig always uses Push.
    val sceneDisplayMode = if (isEndCard) adConfig.endCardDisplayMode else DisplayMode.Push

    // Image, IFrame and Html are the resource kinds handled here. The result type depends only on
    // the chosen resource, not on the companion type.
    return when (resource) {
        is VastResource.Image -> FullscreenAdScene.Image(
            index = index,
            sceneId = companion.id,
            imageUrl = resource.url,
            isLastScene = isLastScene,
            link = sceneLink,
            promotedApp = promotedApp,
            config = mapImageConfig(sceneAdConfig, isLastScene),
        )

        is VastResource.IFrame -> {
            // Only DOWNLOAD delivery produces downloadable content. Any other delivery value loads
            // the URL directly as managed content.
            val content = if (resource.delivery == IFrameDelivery.DOWNLOAD) {
                HtmlContent.Downloadable(url = resource.url)
            } else {
                HtmlContent.NonDownloadable(url = resource.url, isManaged = true)
            }
            FullscreenAdScene.Html(
                index = index,
                sceneId = companion.id,
                content = content,
                isEndCard = isEndCard,
                isLastScene = isLastScene,
                link = sceneLink,
                promotedApp = promotedApp,
                config = mapHtmlConfig(sceneAdConfig, sceneDisplayMode, isLastScene),
            )
        }

        is VastResource.Html -> FullscreenAdScene.Html(
            index = index,
            sceneId = companion.id,
            content = HtmlContent.Embedded(content = resource.content),
            isEndCard = isEndCard,
            isLastScene = isLastScene,
            link = sceneLink,
            promotedApp = promotedApp,
            config = mapHtmlConfig(sceneAdConfig, sceneDisplayMode, isLastScene),
        )
    }
}

// ----------------------------------------------------------------
// Ad configuration mappers
// ----------------------------------------------------------------

private fun mapAdVideoConfig(adConfig: AdCreativeConfig, isLastScene: Boolean): FullscreenAdSceneConfig.Video {
    // Video scenes always use Push display mode. Only this config carries the mute, auto-close and
    // progress-bar settings.
    return FullscreenAdSceneConfig.Video(
        closeConfig = validateCloseConfig(adConfig.closeConfig, isLastScene),
        privacyConfig = adConfig.privacyConfig,
        storeOverlayConfig = adConfig.storeOverlayConfig,
        ctaConfig = adConfig.ctaConfig,
        bubbleOverlayConfig = adConfig.bubbleOverlayConfig,
        redirectionStrategy = adConfig.redirectionStrategy,
        displayMode = DisplayMode.Push,
        muteConfig = adConfig.muteConfig,
        autoCloseEnabled = adConfig.autoCloseEnabled,
        progressbarConfig = adConfig.progressbarConfig,
    )
}

/**
 * Unlike the video and image configs, this one takes its display mode from the caller and adds the
 * loading strategy and loading-card flag.
 */
private fun mapHtmlConfig(
    adConfig: AdCreativeConfig,
    displayMode: DisplayMode,
    isLastScene: Boolean,
): FullscreenAdSceneConfig.Html {
    return FullscreenAdSceneConfig.Html(
        closeConfig = validateCloseConfig(adConfig.closeConfig, isLastScene),
        privacyConfig = adConfig.privacyConfig,
        storeOverlayConfig = adConfig.storeOverlayConfig,
        ctaConfig = adConfig.ctaConfig,
        bubbleOverlayConfig = adConfig.bubbleOverlayConfig,
        redirectionStrategy = adConfig.redirectionStrategy,
        displayMode = displayMode,
        loadingStrategy = adConfig.loadingStrategy,
        loadingCardEnabled = adConfig.loadingCardEnabled,
    )
}

/**
 * Carries only the fields shared by all scene types. Its display mode is fixed to Push.
 */
private fun mapImageConfig(adConfig: AdCreativeConfig, isLastScene: Boolean): FullscreenAdSceneConfig.Image {
    return FullscreenAdSceneConfig.Image(
        closeConfig = validateCloseConfig(adConfig.closeConfig, isLastScene),
        privacyConfig = adConfig.privacyConfig,
        storeOverlayConfig = adConfig.storeOverlayConfig,
        ctaConfig = adConfig.ctaConfig,
        bubbleOverlayConfig = adConfig.bubbleOverlayConfig,
        displayMode = DisplayMode.Push,
        redirectionStrategy = adConfig.redirectionStrategy,
    )
}

// ----------------------------------------------------------------
// Common helpers
// ----------------------------------------------------------------

private fun selectHighestPriorityResource(resources: List<VastResource>): VastResource {
    // A lower priority number wins, and ties go to the earliest resource. For example, priorities
    // [2, 1, 1] pick the second resource.
    return resources.minByOrNull { it.priority }
        ?: throw AdException(AdError.NoCompanionCreativesError)
}

/**
 * Every scene-config mapper calls this, so the rule below covers video, image and HTML scenes
 * alike.
 */
private fun validateCloseConfig(closeConfig: AdCloseConfig, isLastScene: Boolean): AdCloseConfig {
    // Edge case: last scene cannot use GoToStore - fallback to SimpleCross
    return if (isLastScene && closeConfig.type == CloseButtonType.GoToStore) {
        // copy changes only the button type and keeps the remaining close settings. For example, a
        // GoToStore config on the last scene becomes SimpleCross with everything else unchanged.
        closeConfig.copy(type = CloseButtonType.SimpleCross)
    } else {
        // Non-last scenes, and last scenes with any other button type, keep the config as given.
        closeConfig
    }
}
