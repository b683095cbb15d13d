package io.tormera.sdk

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.runtime.Composable

/** Plays an ad's video on the ad screen. */
interface VideoPlayer {
    @Composable
    fun createPlayer(context: Context, videoSurface: VideoSurface): MediaPlayer

    fun stop()

    fun release()

    fun pause()

    fun resume()

    fun setMuted(isMuted: Boolean)
}
