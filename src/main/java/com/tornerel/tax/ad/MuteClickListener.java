/*
 * Click handler for a TaxMediaView's mute button. It flips the muted flag, swaps the button icon
 * and applies the new volume to the player. A disabled view ignores clicks.
 */
package com.tornerel.tax.ad;

import android.media.MediaPlayer;
import android.view.View;

import com.tornerel.tax.R;
import com.tornerel.tax.ui.TaxMediaView;

public class MuteClickListener implements View.OnClickListener {

    public final TaxMediaView mediaView;

    public MuteClickListener(TaxMediaView view) {
        mediaView = view;
    }

    @Override
    public void onClick(View view) {
        if (mediaView.disabled) return;
        TaxMediaView.setMuted(mediaView, !mediaView.muted);
        // This reads muted after setMuted, so the branch acts on the new state.
        if (mediaView.muted) {
            mediaView.muteButton.setBackgroundResource(R.drawable.tornerel_inner_video_mute);
            MediaPlayer player = mediaView.mediaPlayer;
            // Without a player only the icon changes; the volume event and the listener callback
            // are skipped too.
            if (player != null) {
                player.setVolume(0, 0);

                // The same level, 0 here and 1 below, goes to the player and to the measurement
                // events.
                AdHelper.sendVolumeChange(mediaView.adEvents, mediaView.mediaEvents,
                        0, mediaView.volumeOwner, false);
                if (mediaView.volumeListener != null) {
                    mediaView.volumeListener.onMute();
                }
            }
        } else {
            mediaView.muteButton.setBackgroundResource(R.drawable.tornerel_inner_video_no_mute);
            MediaPlayer player = mediaView.mediaPlayer;
            if (player != null) {
                player.setVolume(1, 1);

                AdHelper.sendVolumeChange(mediaView.adEvents, mediaView.mediaEvents,
                        1, mediaView.volumeOwner, false);
                if (mediaView.volumeListener != null) {
                    mediaView.volumeListener.onUnmute();
                }
            }
        }
    }
}
