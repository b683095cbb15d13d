/*
 * Shows a video scene. PlayerSource picks either the local file or the streaming URL, and the view
 * model's player is wired to it. Preparation starts playback and reports the start, completion
 * passes the duration in milliseconds, and errors pass the player's what code.
 */
package io.adn.sdk.internal.ui.fullscreen.compose

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import io.adn.sdk.internal.domain.model.ad.PlayerSource
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenVideoSceneViewModel

/** A video scene: a player on the loaded file or the streaming URL, displayed once it plays. */
@Composable
internal fun FullscreenAdVideoScreen(sceneViewModel: FullscreenVideoSceneViewModel) {
    val state by sceneViewModel.sceneUiState.collectAsState()
    val asset = state.asset
    val source = PlayerSource.build(asset.filePath, asset.url)
    Box(Modifier.fillMaxSize()) {
        // With no source, only the controls are drawn. All listeners are set before the video
        // path, so the prepared event cannot arrive before its listener exists.
        if (source != null) {
            AndroidView(
                factory = { context ->
                    sceneViewModel.createPlayer(context).apply {
                        setOnPreparedListener { player ->
                            if (asset.isMute) player.setVolume(0f, 0f)
                            start()
                            sceneViewModel.onVideoStarted()
                        }
                        setOnCompletionListener { sceneViewModel.onVideoCompleted(duration) }
                        setOnErrorListener { _, what, _ ->
                            sceneViewModel.onVideoError(what)
                            // Returning true marks the error as handled, so VideoView shows no
                            // error dialog of its own and does not call the completion listener.
                            true
                        }
                        when (source) {
                            is PlayerSource.Local -> setVideoPath(source.filePath)
                            is PlayerSource.Streaming -> setVideoURI(Uri.parse(source.url))
                        }
                    }
                },
                modifier = Modifier.fillMaxSize().mediaClick(sceneViewModel, asset.isMediaClickable),
            )
        }
        SceneControls(sceneViewModel, state)
    }
}
