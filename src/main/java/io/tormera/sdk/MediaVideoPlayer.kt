/*
 * Plays one ad video from a URL with Android's MediaPlayer inside Compose and reports progress and
 * completion to a VideoSurface. On first composition createPlayer sets the data source and
 * prepares the player synchronously, sending any setup failure to the listener as a show error. It
 * then attaches the completion and prepared listeners and polls the position about 33 times a
 * second. Completion can come from the player callback or from the poll; both go through complete,
 * which the stopped flag lets run once. The started and stopped flags gate stop, pause and resume,
 * and release frees the player and drops the listener.
 */
package io.tormera.sdk

import android.content.Context
import android.media.MediaPlayer
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import java.io.FileNotFoundException
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

class MediaVideoPlayer(
    private val url: String,
    private val logger: Logger
) : VideoPlayer {
    private var player: MediaPlayer? = null
    private var listener: VideoSurface? = null
    private var stopped: Boolean = false
    private var started: Boolean = false

    private var prepared: Boolean = false

    @Composable
    override fun createPlayer(context: Context, playerListener: VideoSurface): MediaPlayer {
        logger.i { "VideoPlayer createPlayer" }
        // remember with no keys runs this block on first composition only. Later recompositions
        // reuse the player and the prepared flag kept in the fields.
        remember {
            listener = playerListener

            val mediaPlayer = MediaPlayer()
            player = mediaPlayer
            try {
                // The listener must be an AdViewModel here or the cast throws. A missing file maps
                // to MEDIA_FILE_NOT_FOUND, and any other failure maps to MEDIA_PLAYER_ERROR with
                // its message.
                mediaPlayer.setDataSource(url)
            } catch (e: FileNotFoundException) {
                (playerListener as AdViewModel).onShowError(
                    ShowError(
                        type = ShowError.Type.MEDIA_FILE_NOT_FOUND
                    )
                )
                return@remember
            } catch (e: Exception) {
                (playerListener as AdViewModel).onShowError(
                    ShowError(
                        type = ShowError.Type.MEDIA_PLAYER_ERROR,
                        message = e.message
                    )
                )
                return@remember
            }
            try {
                mediaPlayer.prepare()
            } catch (e: Exception) {
                (playerListener as AdViewModel).onShowError(
                    ShowError(
                        type = ShowError.Type.MEDIA_PLAYER_ERROR,
                        message = "Prepare error: ${e.message}"
                    )
                )
                return@remember
            }
            prepared = true
        }
        if (!prepared) {
            // player is assigned before any step that can fail, so the !! holds even after a setup
            // error. In that case no listeners or progress loop are composed.
            return player!!
        }
        // Keyed on Unit, so the listeners are registered once and both are cleared when the player
        // leaves composition.
        DisposableEffect(Unit) {
            val onCompletion = MediaPlayer.OnCompletionListener {
                logger.i { "VideoPlayer onCompletion" }
                // The listener is cleared first so this callback cannot fire twice. complete also
                // ignores a second call.
                player?.setOnCompletionListener(null)
                complete(this@MediaVideoPlayer)
            }
            val onPrepared = MediaPlayer.OnPreparedListener {
                logger.i { "VideoPlayer onPrepared" }
                // started makes the prepared callback start playback at most once. It also enables
                // pause, resume and stop.
                if (!started) {
                    started = true
                    logger.i { "player start" }
                    player?.start()
                }
            }

            player?.setOnCompletionListener(onCompletion)
            player?.setOnPreparedListener(onPrepared)

            onDispose {
                player?.setOnCompletionListener(null)
                player?.setOnPreparedListener(null)
            }
        }

        // Once stopped is true, the next recomposition drops this LaunchedEffect, and Compose
        // cancels its loop.
        if (!stopped) {
            LaunchedEffect(Unit) {
                // Duration is in milliseconds and is read once; 1 is used if there is no player.
                val duration = player?.duration?.toFloat() ?: 1f

                // 1 s / 33 is about 30.3 ms, so the loop ticks roughly 33 times a second.
                delay(1.seconds / 33)

                do {
                    if (stopped) return@LaunchedEffect

                    // Progress is reported only while playing. With a 10000 ms duration, a
                    // position of 10200 reports progress, while 10350 is 350 over the limit and
                    // completes.
                    if (player?.isPlaying == true) {
                        val position = player?.currentPosition?.toFloat() ?: 1f

                        // Position more than 300 ms past the duration is treated as completion.
                        if ((position - duration) > 300) {
                            complete(this@MediaVideoPlayer)
                            return@LaunchedEffect
                        }
                        // Checked again because stop can run between the first check and the
                        // progress report.
                        if (stopped) return@LaunchedEffect
                        listener?.onProgress(position, duration)
                    }

                    delay(1.seconds / 33)
                } while (true)
            }
        }

        return player!!
    }

    /**
     * A failing release is logged and swallowed. Nulling the fields turns later calls on the
     * player into no-ops.
     */
    override fun release() {
        logger.i { "VideoPlayer release" }
        try {
            player?.release()
        } catch (e: Exception) {
            logger.i { "VideoPlayer release error: ${e.message}" }
        }
        player = null
        listener = null
    }

    override fun stop() {
        if (started && !stopped) {
            logger.i { "VideoPlayer stop" }
            // pause runs before stopped is set, because pause does nothing once stopped is true.
            pause()
            stopped = true
        }
    }

    override fun resume() {
        if (!stopped && started) {
            player?.apply {
                val pos = currentPosition
                // From API 26, SEEK_CLOSEST seeks to the exact position rather than the nearest
                // sync frame; older versions use the int overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    seekTo(pos.toLong(), MediaPlayer.SEEK_CLOSEST)
                } else {
                    seekTo(pos)
                }
                start()
            }
        }
    }

    override fun pause() {
        if (!stopped && started) {
            logger.i { "VideoPlayer pause" }
            player?.pause()
        }
    }

    override fun setMuted(isMuted: Boolean) {
        logger.i { "mute - isMuted = $isMuted" }
        // The same volume goes to the left and right channels, so muting silences both.
        val volume = if (isMuted) 0F else 1F
        player?.setVolume(volume, volume)
    }

    companion object {
        /**
         * Reports progress at (duration, duration) so a progress display reaches its end, then
         * onComplete. Setting stopped first makes any later call a no-op and ends the poll loop.
         */
        private fun complete(videoPlayer: MediaVideoPlayer) {
            if (!videoPlayer.stopped) {
                videoPlayer.stopped = true
                videoPlayer.logger.i { "VideoPlayer complete" }

                val duration = videoPlayer.player?.duration?.toFloat() ?: 1F
                videoPlayer.listener?.apply {
                    onProgress(duration, duration)
                    onComplete()
                }
            }
        }
    }
}
