/*
 * Relays TaxMediaView playback events to a VideoAd. Play start sends a PLAY_START tracking event
 * with the total duration, passes local video file details to the callback and reports 0%. Percent
 * and completion updates drive progress tracking and percent reports. Playback end is handed to
 * the ad. Pause, resume and failure are ignored, and raw progress is only stored in the ad's
 * progress field.
 */
package com.tornerel.tax.ad;

import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.ui.TaxMediaView;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayListener implements TaxMediaView.PlayListener {
    public final VideoAd ad;

    public VideoPlayListener(VideoAd ad) {
        this.ad = ad;
    }

    @Override
    public void onPlayStart() {
        VideoAd.setPlaying(ad, true);
        JSONObject playStartExt = new JSONObject();

        try {
            playStartExt.put("totalDuration", ad.player.getVideoLength());

            if (ad.adData != null && ad.adData.extension != null && ad.adData.extension.playConfig != null
                    && ad.adData.extension.playConfig.reportSpendTime) {
                // This is measured from ad.startTime; for example, startTime 1000 and now 3500
                // give spendTime 2500. It is added only when the play config asks for it, and each
                // link of that chain is null-checked first.
                playStartExt.put("spendTime", System.currentTimeMillis() - ad.startTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AdHelper.trackEvent(TorneRelAds.getContext(), ad.adRequest.placementId,
                "PLAY_START", 0L,
                ad.adData, playStartExt, null, ad.eventParams);

        if (ad.videoFile != null && ad.callback != null) {
            JSONObject extras = new JSONObject();
            try {
                extras.put("wait_time", ad.waitTime);
                extras.put("bg_dl_enable", ad.config.backgroundDownloadEnabled);
            } catch (Exception e) {
            }
            // If building the extras fails, only those fields are lost; the video info is still
            // reported.
            ad.callback.reportVideoInfo(ad.videoFile.getDiskMediaFileUrl(), false, 0, extras);
        }
        VideoAd.reportPlayPercent(ad, 0);
    }

    @Override
    public void onPlayFailed() {
    }

    @Override
    public void onPlayEnd() {
        ad.onVideoEnd();
    }

    @Override
    public void onPlayPause() {
    }

    @Override
    public void onPlayResume() {
    }

    @Override
    public void onPlayComplete() {
        // Completion forces 100 even if the last percent update was lower, then reports
        // completion.
        VideoAd.trackPlayProgress(ad, 100, ad.player.getVideoLength());
        VideoAd.reportPlayPercent(ad, 100);
        AdHelper.reportComplete(ad.trackerSession, ad.adSession, ad.callback, false);
    }

    @Override
    public void onPlayPercent(int percent) {
        VideoAd.trackPlayProgress(ad, percent, ad.player.getVideoLength());
        VideoAd.reportPlayPercent(ad, percent);
    }

    @Override
    public void onProgress(int current, int total) {
        ad.progress = current;
    }
}
