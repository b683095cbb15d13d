/*
 * Extension functions that apply targeted, immutable edits to a fullscreen ad scene's UI state
 * held in a MutableStateFlow. Each one goes through update, which builds a new state by copying
 * the current one and swaps it in atomically, so edits made at the same time are not lost. The
 * asset updaters copy only the file path, URL or controller from a domain SceneAsset into the
 * matching AdAssetUiState subtype. All other fields of the asset and the scene are carried over.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import io.adn.sdk.internal.domain.model.ad.FileResource
import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.ui.fullscreen.model.AdAssetUiState
import io.adn.sdk.internal.ui.fullscreen.model.BubbleOverlayState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Updates the [FullscreenAdSceneUiState.adControlsVisible] flag.
 */
internal fun <T : AdAssetUiState> MutableStateFlow<FullscreenAdSceneUiState<T>>.updateAdControlsVisibility(
    visible: Boolean,
) {
    // update retries its lambda if another writer changes the value first, so this flag change is
    // never overwritten by another field's edit.
    update { it.copy(adControlsVisible = visible) }
}

/**
 * Updates the close button clickable ratio.
 */
internal fun <T : AdAssetUiState> MutableStateFlow<FullscreenAdSceneUiState<T>>.updateCloseClickableRatio(
    ratio: Float,
) {
    // Starts from effectiveCloseConfig rather than closeConfig, so the new ratio is stored
    // together with every other setting of the config currently in effect.
    update { state ->
        state.copy(closeConfig = state.effectiveCloseConfig.copy(clickableRatio = ratio))
    }
}

/**
 * Updates the promoted app state.
 */
internal fun <T : AdAssetUiState> MutableStateFlow<FullscreenAdSceneUiState<T>>.updatePromotedApp(
    filePath: String,
) {
    // When promotedApp is null the safe call keeps it null, so the file path is dropped rather
    // than creating a promoted app.
    update { state ->
        state.copy(promotedApp = state.promotedApp?.copy(filePath = filePath))
    }
}

/**
 * Updates the bubble overlay state.
 */
internal fun <T : AdAssetUiState> MutableStateFlow<FullscreenAdSceneUiState<T>>.updateBubbleOverlayState(
    bubbleState: BubbleOverlayState,
) {
    update { it.copy(bubbleState = bubbleState) }
}

/**
 * Updates the scene asset for HTML content.
 */
internal fun MutableStateFlow<FullscreenAdSceneUiState<AdAssetUiState.Html>>.updateAsset(asset: SceneAsset.Html) {
    // Only the controller is replaced; every other field of the HTML asset state is kept.
    update { state ->
        state.copy(asset = state.asset.copy(controller = asset.controller))
    }
}

/**
 * Updates the scene asset for Image content.
 */
internal fun MutableStateFlow<FullscreenAdSceneUiState<AdAssetUiState.Image>>.updateAsset(asset: SceneAsset.Image) {
    update { state ->
        state.copy(asset = state.asset.copy(filePath = asset.resource.filePath))
    }
}

/**
 * Updates the scene asset for Video content.
 */
internal fun MutableStateFlow<FullscreenAdSceneUiState<AdAssetUiState.Video>>.updateAsset(asset: SceneAsset.Video) {
    // A local resource sets filePath and a streaming one sets url, leaving the other field as it
    // was in the previous state.
    update { state ->
        state.copy(
            asset =
                when (asset.resource) {
                    is FileResource.Local ->
                        state.asset.copy(
                            filePath = asset.resource.filePath,
                        )

                    is FileResource.Streaming ->
                        state.asset.copy(
                            url = asset.resource.url,
                        )
                },
        )
    }
}

/**
 * Updates the scene asset of any type.
 * Uses type checking to update the appropriate AssetUiState subtype.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T : AdAssetUiState> MutableStateFlow<FullscreenAdSceneUiState<T>>.updateAsset(asset: SceneAsset) {
    update { state ->
        val uiState = state.asset

        // An update is applied only when the SceneAsset kind matches the current UI state subtype;
        // an Html asset given to a Video state falls to else and leaves it unchanged.
        val updatedAsset =
            when {
                asset is SceneAsset.Html && uiState is AdAssetUiState.Html ->
                    uiState.copy(controller = asset.controller)

                asset is SceneAsset.Image && uiState is AdAssetUiState.Image ->
                    uiState.copy(filePath = asset.resource.filePath)

                asset is SceneAsset.Video && uiState is AdAssetUiState.Video ->
                    when (asset.resource) {
                        is FileResource.Local -> uiState.copy(filePath = asset.resource.filePath)
                        is FileResource.Streaming -> uiState.copy(url = asset.resource.url)
                    }

                else -> uiState
            }

        // Every branch returns a copy of uiState itself, which has the same runtime subtype, so
        // the result still matches T.
        state.copy(asset = updatedAsset as T)
    }
}

/**
 * Replaces the [AdAssetUiState.Video] state with the result of a transformation function.
 */
internal fun MutableStateFlow<FullscreenAdSceneUiState<AdAssetUiState.Video>>.updateAssetState(
    transform: (AdAssetUiState.Video) -> AdAssetUiState.Video,
) {
    // update may call this lambda again under contention, so transform should return a value that
    // depends only on its argument.
    update { state ->
        state.copy(asset = transform(state.asset))
    }
}
