package io.adn.sdk.internal.ui.common.video

import android.content.Context
import android.widget.VideoView

/** Makes the player that shows a video scene. */
internal class VideoPlayerFactory {
    fun create(context: Context): VideoView = VideoView(context)
}
