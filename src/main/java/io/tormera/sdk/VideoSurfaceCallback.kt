/*
 * Shows a MediaPlayer on a SurfaceView's surface while that surface exists. On creation it resizes
 * the view to the video's aspect ratio and re-seeks before attaching the display. When the surface
 * is destroyed, it detaches the display.
 */
package io.tormera.sdk

import android.media.MediaPlayer
import android.os.Build
import android.view.SurfaceHolder
import android.view.SurfaceView

class VideoSurfaceCallback(
    private val player: MediaPlayer,
    private val view: SurfaceView
) : SurfaceHolder.Callback {
    override fun surfaceCreated(holder: SurfaceHolder) {
        val videoRatio = player.videoWidth.toFloat() / player.videoHeight
        val windowRatio = view.width.toFloat() / view.height
        val params = view.layoutParams
        // A wider video keeps the view width and shrinks the height; e.g. a 1920x1080 video in a
        // 1080x1080 view gives height 607.
        if (videoRatio > windowRatio) {
            params.height = (view.width / videoRatio).toInt()
            params.width = view.width
        } else {
            params.width = (view.height * videoRatio).toInt()
            params.height = view.height
        }
        view.layoutParams = params

        // Re-seeks to the current position; from API 26 SEEK_CLOSEST targets that exact time
        // rather than a nearby sync frame.
        val pos = player.currentPosition
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            player.seekTo(pos.toLong(), MediaPlayer.SEEK_CLOSEST)
        } else {
            player.seekTo(pos)
        }

        player.setDisplay(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) { }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        player.setDisplay(null)
    }
}
