package io.tormera.sdk;

import android.content.Context;
import android.media.MediaPlayer;

import androidx.compose.runtime.Composer;

public interface VideoPlayer {
    MediaPlayer createPlayer(Context context, VideoSurface videoSurface, Composer composer, int changed);

    void pause();

    void play();

    void release();

    void resume();

    void setMuted(boolean z);
}
