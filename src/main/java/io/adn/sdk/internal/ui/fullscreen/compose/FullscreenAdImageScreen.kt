/*
 * Shows an image scene. The file path from the scene state is decoded into a bitmap, and the
 * outcome is reported to the view model as displayed or failed. The image is drawn fitted to the
 * screen, under the scene controls.
 */
package io.adn.sdk.internal.ui.fullscreen.compose

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenImageSceneViewModel

/** An image scene: the loaded image file, displayed once decoded, under the scene's controls. */
@Composable
internal fun FullscreenAdImageScreen(sceneViewModel: FullscreenImageSceneViewModel) {
    val state by sceneViewModel.sceneUiState.collectAsState()
    val path = state.asset.filePath
    // Decoding is keyed on the path, so it reruns only when the file changes. A null path or an
    // undecodable file gives null.
    val image = remember(path) { path?.let { BitmapFactory.decodeFile(it)?.asImageBitmap() } }
    LaunchedEffect(path, image) {
        when {
            image != null -> sceneViewModel.onDisplayed()
            // A null path means the asset is not loaded yet, so neither outcome is reported.
            path != null -> sceneViewModel.onError("image $path could not be decoded")
        }
    }
    Box(Modifier.fillMaxSize()) {
        image?.let {
            Image(
                it, null,
                Modifier.fillMaxSize().mediaClick(sceneViewModel, state.asset.isMediaClickable),
                contentScale = ContentScale.Fit,
            )
        }
        SceneControls(sceneViewModel, state)
    }
}
