/*
 * Forwards playback callbacks from a TaxMediaView to the AdSessionState that owns it. Percent
 * changes and completion update the tracked progress. Play start sends a PLAY_START event plus a
 * play-start report, and play end is handed to the session's handlePlayEnd. The error, click and
 * play-failed callbacks do nothing.
 */
package com.tornerel.tax.ad;

import android.content.Context;

import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.ui.TaxMediaView;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaPlayerListener implements TaxMediaView.OnPlayListener {
    public final AdSessionState owner;

    public MediaPlayerListener(AdSessionState owner) {
        this.owner = owner;
    }

    @Override
    public void onPercentChanged(int status) {
        // The video length is read from the owner's media view on every call, so mediaView must be
        // set whenever these callbacks arrive.
        AdSessionState.trackPlayProgress(owner, status, owner.mediaView.getVideoLength());
        AdSessionState.updatePlayPercent(owner, status);
    }

    @Override
    public void onVideoError() {
    }

    @Override
    public void onPlayComplete() {
        // Completion is recorded as 100 percent first, then the complete event goes out through
        // the session's media events.
        AdSessionState.trackPlayProgress(owner, 100, owner.mediaView.getVideoLength());
        AdSessionState.updatePlayPercent(owner, 100);
        AdHelper.trackComplete(owner.adSession, owner.mediaEvents, owner.adEventListener, false);
    }

    @Override
    public void onVideoClicked() {
    }

    @Override
    public void onProgress(int progress, int duration) {
        // Only the raw position is stored; the duration argument is ignored.
        owner.playProgress = progress;
    }

    @Override
    public void onPlayStart() {
        AdSessionState.setPlayStarted(owner, true);
        JSONObject message = new JSONObject();
        try {
            message.put("totalDuration", owner.mediaView.getVideoLength());
            // spendTime (milliseconds from load start to play start) is added only when the
            // response's track config enables reportSpendTime. Each step of that chain is
            // null-checked first.
            if (owner.adResponse != null && owner.adResponse.extension != null &&
                    owner.adResponse.extension.trackConfig != null && owner.adResponse.extension.trackConfig.reportSpendTime) {
                long spendTime = System.currentTimeMillis() - owner.loadStartTime;
                message.put("spendTime", spendTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Context context = TorneRelAds.getContext();

        AdHelper.trackEvent(context, owner.adInfo.adId, "PLAY_START",
                0, owner.adResponse, message, null, owner.trackingExtra);

        if (owner.vastVideoConfig != null && owner.adEventListener != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("wait_time", owner.waitTime);
                // Here bg_dl_enable comes from the SDK config, while BannerLayoutListener takes it
                // from the session's backgroundDownload flag.
                jsonObject.put("bg_dl_enable", owner.sdkConfig.bgDownloadEnable);
            } catch (Exception e) {

            }

            // The play-start report is sent only when the session has a VAST video config and a
            // listener.
            owner.adEventListener.reportPlayStart(owner.vastVideoConfig.getDiskMediaFileUrl(),
                    false, 0, jsonObject);
        }

        // The percent is set to 0 last, after both start reports have been sent.
        AdSessionState.updatePlayPercent(owner, 0);
    }

    @Override
    public void onPlayEnd() {
        owner.handlePlayEnd();
    }

    @Override
    public void onPlayFailed() {

    }
}
