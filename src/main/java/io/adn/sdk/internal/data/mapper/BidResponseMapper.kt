/*
 * Converts a bid response DTO into the domain BidResponse for a given placement, filling each ad
 * config field from a short string code and falling back to a fixed value or a
 * LayoutConfigDefaults entry when the code is missing or unrecognised. mapToBidResponse is the
 * only entry point. It hands the promoted app DTO both to the promoted app mapping and to the
 * per-creative mapping, which takes its close, CTA and bubble texts from it. Small decoders at the
 * bottom turn codes into booleans, sizes, colours and positions, returning null on anything
 * unknown so that each caller can apply its own default.
 */
package io.adn.sdk.internal.data.mapper

import android.graphics.Color
import io.adn.sdk.internal.data.dto.AdConfigDto
import io.adn.sdk.internal.data.dto.BidResponseDto
import io.adn.sdk.internal.data.dto.CreativeConfigDto
import io.adn.sdk.internal.data.dto.PromotedAppDto
import io.adn.sdk.internal.domain.constants.LayoutConfigDefaults
import io.adn.sdk.internal.domain.model.ad.AdBubbleConfig
import io.adn.sdk.internal.domain.model.ad.AdCloseConfig
import io.adn.sdk.internal.domain.model.ad.AdConfig
import io.adn.sdk.internal.domain.model.ad.AdCreativeConfig
import io.adn.sdk.internal.domain.model.ad.AdCtaConfig
import io.adn.sdk.internal.domain.model.ad.AdMuteConfig
import io.adn.sdk.internal.domain.model.ad.AdOrientation
import io.adn.sdk.internal.domain.model.ad.AdPrivacyConfig
import io.adn.sdk.internal.domain.model.ad.AdProgressConfig
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.AdStoreConfig
import io.adn.sdk.internal.domain.model.ad.BidExtra
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.DisplayMode
import io.adn.sdk.internal.domain.model.ad.LoadingStrategy
import io.adn.sdk.internal.domain.model.ad.RedirectionStrategy
import io.adn.sdk.internal.domain.model.ui.BubbleAnimation
import io.adn.sdk.internal.domain.model.ui.BubbleTemplate
import io.adn.sdk.internal.domain.model.ui.CloseButtonType
import io.adn.sdk.internal.domain.model.ui.LayoutPosition
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * The promoted app DTO is read twice: once for the AdPromotedApp model, and once for its texts,
 * which feed the creative close, CTA and bubble configs. Orientation stays null when sor is absent
 * or is not "0" or "1".
 */
internal fun mapToBidResponse(placement: AdnAdPlacement, dto: BidResponseDto): BidResponse {
    return BidResponse(
        placement = placement,
        adMarkup = dto.adm,
        adConfig = dto.adc.mapAdConfig(placement, dto.promotedApp),
        promotedApp = dto.promotedApp.mapPromotedApp(),
        orientation = dto.sor?.mapOrientation(),
        extra = dto.mapBidExtra()
    )
}

// region BidExtra
private fun BidResponseDto.mapBidExtra() =
    BidExtra(
        id = id,
        impId = bi,
        price = price,
        creativeId = crid,
        campaignId = cid
    )
//endregion

// region AdOrientation
private fun String.mapOrientation() =
    when (this) {
        "0" -> AdOrientation.Portrait
        "1" -> AdOrientation.Landscape
        else -> null
    }
// endregion

// region AdConfig
private fun AdConfigDto?.mapAdConfig(placement: AdnAdPlacement, promotedApp: PromotedAppDto?) = AdConfig(
    creatives =
    (this?.s ?: listOf()).mapIndexed { index, creativeConfig ->
        val closeDelay = LayoutConfigDefaults.closeDelay(placement, index)
        // Each creative's index picks its default close delay and its loading strategy. Every
        // field falls back on its own, so one malformed code does not discard the rest. For
        // example, ac = "yes" decodes to null and skippable becomes true, while ac = "0" gives
        // false.
        AdCreativeConfig(
            index = index,
            skippable =
            creativeConfig.ac.mapBoolean()
                ?: true,
            closeConfig = creativeConfig.mapCloseConfig(closeDelay, promotedApp?.closeButtonText),
            muteConfig = creativeConfig.mapMuteConfig(),
            privacyConfig = creativeConfig.mapPrivacyConfig(),
            ctaConfig = creativeConfig.mapCtaConfig(promotedApp?.ctaText),
            bubbleConfig = creativeConfig.mapBubbleOverlayConfig(promotedApp?.bubbleText),
            progressConfig = creativeConfig.mapMediaProgressConfig(),
            adStoreConfig = creativeConfig.mapAdStoreConfig(),
            redirectionStrategy =
            creativeConfig.rs.mapRedirectionStrategy()
                ?: LayoutConfigDefaults.REDIRECTION_STRATEGY,
            loadingStrategy =
            index.mapLoadingStrategy(creativeConfig.als)
                ?: LayoutConfigDefaults.loadingStrategy(index),
            lockCreativeEndConfiguration =
            creativeConfig.lce.mapBoolean()
                ?: false
        )
    },
    endCardDisplayMode =
    this?.ecdm?.mapDisplayMode()
        ?: LayoutConfigDefaults.END_CARD_DISPLAY_MODE,
    keepImagePartOfTheEndCard =
    this?.kso.mapBoolean() ?: false,
    followCreativeEndConfig =
    this?.acre.mapBoolean() ?: false
)
//endregion

//region PromotedApp
private fun PromotedAppDto?.mapPromotedApp(): AdPromotedApp? {
    // The DTO is copied to a local so that the null check below smart-casts it for the rest of the
    // function.
    val promotedApp = this
    if (promotedApp == null) {
        return null
    }

    // A promoted app needs at least a name or an icon. A DTO that carries only a description maps
    // to null.
    if (promotedApp.name == null && promotedApp.icon == null) {
        return null
    }

    // A blank description is treated the same as a missing one. For example, "  " or null gives
    // "Sponsored".
    return AdPromotedApp(
        iconUrl = promotedApp.icon,
        name = promotedApp.name,
        description =
        if (promotedApp.description.isNullOrBlank()) {
            "Sponsored"
        } else {
            // The smart cast from isNullOrBlank lets this non-null branch be used as a String.
            promotedApp.description
        }
    )
}
//endregion

// region CreativeConfig
// region DisplayMode
private fun String?.mapDisplayMode() =
    when (this) {
        "0" -> DisplayMode.Overlay
        "1" -> DisplayMode.Push
        "2" -> DisplayMode.BlurOverlay
        else -> null
    }
//endregion

// region PrivacyConfig
private fun CreativeConfigDto.mapPrivacyConfig() =
    AdPrivacyConfig(
        enabled = true,
        position = prbp.mapPosition() ?: LayoutConfigDefaults.PRIVACY_POSITION,
        size = prbs.mapSize() ?: 22,
        color = prbc.mapColor() ?: 0xFF000000.toInt()
    )
// endregion

//region CloseConfig
private fun CreativeConfigDto.mapCloseConfig(
    defaultDelay: Int,
    closeButtonText: String?
): AdCloseConfig {
    // Unknown close type codes, such as "4", fall back to the default close type.
    val type = cbt.mapCloseType() ?: LayoutConfigDefaults.CLOSE_TYPE
    // The delay must be a whole-number string. A value like "2.5" fails toIntOrNull, and the
    // placement/index default from closeDelay is used instead.
    val delay = cbde?.toIntOrNull() ?: defaultDelay
    // A missing or non-numeric ratio leaves the close button at ratio 1.
    val closeButtonSizeRatio = cbcr?.toFloatOrNull() ?: 1F
    val position = cbp.mapPosition() ?: LayoutConfigDefaults.CLOSE_POSITION
    val title = if (closeButtonText.isNullOrEmpty()) "Google Play" else closeButtonText
    // cbs is a size code, not a number. "0", "1" and "2" give 22, 26 and 29, and anything else
    // gives 26.
    val size = cbs.mapSize() ?: 26
    val color = cbc.mapColor() ?: 0xFF000000.toInt()

    return AdCloseConfig(
        type = type,
        delay = delay,
        closeButtonSizeRatio = closeButtonSizeRatio,
        title = title,
        position = position,
        size = size,
        color = color
    )
}

/**
 * Close button type codes "0" to "3" are the only ones recognised. Any other value returns null so
 * that mapCloseConfig can apply CLOSE_TYPE.
 */
private fun String?.mapCloseType() =
    when (this) {
        "0" -> CloseButtonType.ProgressbarWithClose
        "1" -> CloseButtonType.CountdownWithClose
        "2" -> CloseButtonType.SimpleCross
        "3" -> CloseButtonType.GoToStore
        else -> null
    }
//endregion

//region MuteConfig
private fun CreativeConfigDto.mapMuteConfig(): AdMuteConfig {
    // The mute button is always enabled, whatever the DTO says. Only its position, size and colour
    // come from the response.
    return AdMuteConfig(
        enabled = true,
        position = mbp.mapPosition() ?: LayoutConfigDefaults.MUTE_POSITION,
        size = mbs.mapSize() ?: 26,
        color = mbc.mapColor() ?: 0xFF000000.toInt()
    )
}
//endregion

//region CtaConfig
private fun CreativeConfigDto.mapCtaConfig(cta: String?): AdCtaConfig {
    // The CTA stays disabled unless ctabe is exactly "1". Its title falls back when the promoted
    // app's ctaText is null or empty.
    return AdCtaConfig(
        enabled = ctabe.mapBoolean() ?: false,
        title = if (cta.isNullOrEmpty()) "Install" else cta,
        textColor = ctatc.mapColor() ?: 0xFFFFFFFF.toInt(),
        position = ctabp.mapPosition() ?: LayoutConfigDefaults.CTA_POSITION,
        size = ctabs.mapSize() ?: 22,
        color = ctabc.mapColor() ?: 0xFF4285F4.toInt()
    )
}
//endregion

// region BubbleOverlayConfig
private fun CreativeConfigDto.mapBubbleOverlayConfig(bubbleText: String?): AdBubbleConfig {
    // The bubble is off unless bce is "1". An empty bubbleText is kept as-is, because only null
    // triggers the fallback text.
    return AdBubbleConfig(
        enabled = bce.mapBoolean() ?: false,
        backgroundColor = bbc.mapColor() ?: 0xFF4285F4.toInt(),
        ctaBackgroundColor = bctac.mapColor() ?: 0xFFFFFFFF.toInt(),
        ctaTextColor = bctatc.mapColor() ?: 0xFF4285F4.toInt(),
        textColor = btc.mapColor() ?: 0xFFFFFFFF.toInt(),
        bubbleTemplate = bt.mapBubbleTemplate() ?: LayoutConfigDefaults.BUBBLE_OVERLAY_TEMPLATE,
        animation = ba.mapBubbleAnimation() ?: LayoutConfigDefaults.BUBBLE_OVERLAY_ANIMATION,
        text = bubbleText ?: "Ready to level up?"
    )
}

/**
 * Unknown animation codes return null, and the caller then applies BUBBLE_OVERLAY_ANIMATION.
 */
private fun String?.mapBubbleAnimation() =
    when (this) {
        "0" -> BubbleAnimation.None
        "1" -> BubbleAnimation.Float
        "2" -> BubbleAnimation.Pulse
        else -> null
    }

/**
 * Only two templates are recognised. "2" and above return null, which leads to
 * BUBBLE_OVERLAY_TEMPLATE.
 */
private fun String?.mapBubbleTemplate() =
    when (this) {
        "0" -> BubbleTemplate.Card
        "1" -> BubbleTemplate.Pill
        else -> null
    }
// endregion

// region MediaProgressConfig
private fun CreativeConfigDto.mapMediaProgressConfig(): AdProgressConfig {
    // Unlike most flags here, the progress bar defaults to enabled, and only pbe = "0" turns it
    // off.
    return AdProgressConfig(
        enabled = pbe.mapBoolean() ?: true,
        position = pbp.mapProgressBarPosition() ?: LayoutConfigDefaults.PROGRESS_BAR_POSITION,
        color = pbc.mapColor() ?: 0xFFFF0000.toInt()
    )
}

/**
 * Progress bar position codes cover just two corners, and "1" means bottom-left here. In
 * mapPosition, "1" means top-right, so "2" or "3" here return null and the default is used.
 */
private fun String?.mapProgressBarPosition() =
    when (this) {
        "0" -> LayoutPosition.TopLeft
        "1" -> LayoutPosition.BottomLeft
        else -> null
    }
// endregion

// region AdStoreConfig
private fun CreativeConfigDto.mapAdStoreConfig(): AdStoreConfig {
    // -1.0 marks a missing or unparseable price. Redirect is true only for a parsed price of zero
    // or more. For example, "0" gives redirect true, while "abc" gives -1.0 and redirect false.
    val priceDouble = skbdd?.toDoubleOrNull() ?: -1.0
    return AdStoreConfig(
        price = priceDouble,
        opensInSafari = skbs.mapBoolean() ?: true,
        redirect = priceDouble >= 0.0
    )
}
// endregion

// region RedirectionStrategy
private fun String?.mapRedirectionStrategy() =
    when (this) {
        "0" -> RedirectionStrategy.KeepAll
        "1" -> RedirectionStrategy.OnlyClick
        "2" -> RedirectionStrategy.DisableAll
        else -> null
    }
//endregion

// region LoadingStrategy
private fun Int.mapLoadingStrategy(value: String?) =
    if (this == 0) {
        // Only the first creative (index 0) reads its als code. There, an unknown code returns
        // null, and LayoutConfigDefaults.loadingStrategy(0) supplies the value.
        when (value) {
            "0" -> LoadingStrategy.DownloadAndPreload
            "1" -> LoadingStrategy.DownloadOnly
            else -> null
        }
    } else {
        // Every creative after the first is DownloadOnly, so the loadingStrategy(index) fallback
        // is never reached for index > 0.
        LoadingStrategy.DownloadOnly
    }
// endregion
// endregion

// region DTO values
private fun String?.mapBoolean() =
    when (this) {
        "0" -> false
        "1" -> true
        else -> null
    }

/**
 * Size codes map to fixed values, and an out-of-range code returns null rather than a guessed
 * size.
 */
private fun String?.mapSize() =
    when (this) {
        "0" -> 22
        "1" -> 26
        "2" -> 29
        else -> null
    }

/**
 * Colours are strings parsed by Color.parseColor. Any throw, such as a malformed hex value, is
 * caught and yields null so the caller's default colour applies.
 */
private fun String?.mapColor() =
    try {
        // A null input skips parsing through let and returns null.
        this?.let { Color.parseColor(it) }
    } catch (_: Throwable) {
        null
    }

/**
 * These four corner codes are shared by the privacy, close, mute and CTA buttons.
 */
private fun String?.mapPosition() =
    when (this) {
        "0" -> LayoutPosition.TopLeft
        "1" -> LayoutPosition.TopRight
        "2" -> LayoutPosition.BottomLeft
        "3" -> LayoutPosition.BottomRight
        else -> null
    }
//endregion
