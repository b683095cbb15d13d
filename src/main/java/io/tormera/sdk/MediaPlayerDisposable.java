/*
 * A Compose disposable-effect result that releases the held MediaPlayer on disposal. After that,
 * the player cannot be used again.
 */
package io.tormera.sdk;

import android.media.MediaPlayer;

import androidx.compose.runtime.DisposableEffectResult;

public final class MediaPlayerDisposable implements DisposableEffectResult {
    public final MediaPlayer player;

    public MediaPlayerDisposable(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public void dispose() {
        player.release();
    }
}
