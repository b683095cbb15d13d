/*
 * Drives the UI and reporting for the second ad ("Ad 2 of 2") of a two-video sequence in
 * TaxVideoListActivity, reading and writing the activity's fields directly. onPlayStart switches
 * the playing flags, sets up the countdown, progress bar and companion image, and fires PLAY_START
 * tracking. onProgress updates the countdown and, once playDuration is passed, swaps it for the
 * close button. onPlayEnd and onPlayFailed show the close control, and onPlayEnd also reports
 * playback and the end of the ad pod.
 */
package com.tornerel.tax.ad;

import android.text.TextUtils;
import android.view.View;

import com.tornerel.tax.R;
import com.tornerel.tax.ui.TaxMediaView;
import com.tornerel.tax.ui.TaxVideoListActivity;
import com.tornerel.tax.vast.VastCompanionAdConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class VideoPlayerListener implements TaxMediaView.PlayListener {
    public final TaxVideoListActivity activity;

    public VideoPlayerListener(TaxVideoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayPercent(int percent) {
        // The trailing 2 marks this as the second ad in the sequence.
        activity.reportVideoProgress(percent, activity.secondMediaView.getVideoLength(), 2);
        activity.trackVastProgress(percent, activity.secondVastConfig);
    }

    @Override
    public void onPlayResume() {
    }

    @Override
    public void onPlayStart() {
        TaxVideoListActivity.setSecondAdPlaying(activity, true);
        TaxVideoListActivity.setFirstAdPlaying(activity, false);
        // playDuration is capped at the second media view's video length before it sets the
        // progress maximum and the countdown.
        if (activity.playDuration > activity.secondMediaView.getVideoLength()) {
            activity.playDuration = activity.secondMediaView.getVideoLength();
        }

        ThreadUtils.post(new VideoListSessionTask(activity));
        activity.currentVastConfig = activity.secondVastConfig;
        activity.adIndexText.setText("Ad 2 of 2");
        activity.progressView.setProgressMax(activity.playDuration);
        // The countdown is whole seconds rounded down, so a playDuration of 15500 ms shows "·15s".
        activity.countdownText.setText("" + '·' + (activity.playDuration / 1000) + "s");
        activity.progressView.setVisibility(View.VISIBLE);
        activity.closeButton.setVisibility(View.INVISIBLE);
        activity.closeArea.setVisibility(View.INVISIBLE);
        // Only the first companion config is used; with none, companionResource is set to empty,
        // which keeps companionView hidden in onPlayEnd.
        Iterator iterator = activity.secondVastConfig.getVastCompanionAdConfigs().iterator();
        if (iterator.hasNext()) {
            VastCompanionAdConfig vastCompanionAdConfig = (VastCompanionAdConfig) iterator.next();
            activity.companionResource = vastCompanionAdConfig.getVastResource().getResource();
            activity.loadCompanionImage(activity.companionResource, activity.companionImageView);
        } else {
            activity.companionResource = "";
        }

        // A JSONException is only printed, so PLAY_START is still sent, possibly with a partial
        // payload.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("totalDuration", activity.secondMediaView.getVideoLength());
            jsonObject.put("show_type", 1);
            jsonObject.put("adpods_position", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AdHelper.trackEvent(activity, activity.adInfo.trackers, "PLAY_START", 0L, activity.adConfig, jsonObject, null, activity.trackingExtra);
        activity.trackVastProgress(0, activity.secondVastConfig);

        if (activity.callback != null && activity.secondVastConfig != null) {
            activity.callback.playVideo(activity.secondVastConfig.getDiskMediaFileUrl(), false, 2, null);
        }
    }

    @Override
    public void onPlayComplete() {
        activity.reportVideoProgress(100, activity.secondMediaView.getVideoLength(), 2);
        activity.trackVastProgress(100, activity.secondVastConfig);
        // Completion ends the measurement session with the activity's session and media events.
        AdHelper.endSession(activity.omAdSession, activity.omMediaEvents, activity.callback, false);
    }

    @Override
    public void onPlayPause() {
    }

    @Override
    public void onProgress(int position, int duration) {
        activity.playPosition = position;
        activity.progressView.setProgress(position);
        // configured play time reached
        if (position >= UrlUtil.getConfigValue(activity.adConfig) * 1000) {
            TaxVideoListActivity.notifyThresholdReached(activity, TaxVideoListActivity.createThresholdInfo(activity, 2), 1);

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("show_type", 1);
                activity.reportThresholdReached(jsonObject, 1);
            } catch (Exception e) {
            }
        }

        // Once position passes playDuration, the countdown gives way to the close controls; this
        // check runs again on every progress tick.
        if (position > activity.playDuration) {
            activity.progressView.setVisibility(View.GONE);
            activity.closeButton.setImageResource(R.drawable.tornerel_tax_ic_close2);
            activity.closeButton.setVisibility(View.VISIBLE);
            activity.closeArea.setVisibility(View.VISIBLE);
            activity.countdownText.setText("");
        } else {
            // Rounded up, so with playDuration 15000 and position 12300 this gives ceil(2.7) = 3
            // and shows "·3s".
            activity.countdownText.setText("" + '·' + (int) Math.ceil((activity.playDuration - position) / 1000.0) + "s");
        }

        // Here the pod-end payload uses the summed length of both videos and adpods_position 0,
        // not 2.
        if (activity.isAdPods && position > activity.playDuration) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("extra", activity.extraData);
                jsonObject.put("totalDuration", activity.firstMediaView.getVideoLength() + activity.secondMediaView.getVideoLength());
                jsonObject.put("show_type", 1);
                jsonObject.put("adpods_position", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            TaxVideoListActivity.reportAdPodsEnd(activity, jsonObject);
        }
    }

    @Override
    public void onPlayFailed() {
        // A failed play shows the close control at once so the user can leave.
        activity.loadingView.setVisibility(View.GONE);
        activity.progressView.setVisibility(View.GONE);
        activity.closeButton.setImageResource(R.drawable.tornerel_tax_ic_close2);
        activity.closeButton.setVisibility(View.VISIBLE);
        activity.closeArea.setVisibility(View.VISIBLE);
        activity.countdownText.setText("");
    }

    @Override
    public void onPlayEnd() {
        activity.progressView.setVisibility(View.GONE);
        activity.closeButton.setImageResource(R.drawable.tornerel_tax_ic_close2);
        activity.closeButton.setVisibility(View.VISIBLE);
        activity.closeArea.setVisibility(View.VISIBLE);
        activity.countdownText.setText("");
        if (!TextUtils.isEmpty(activity.companionResource)) {
            activity.companionView.setVisibility(View.VISIBLE);
        }

        if (activity.adListener != null) {
            activity.adListener.onAdVideoEnd();
        }

        if (activity.callback != null) {
            String mediaUrl = null;
            if (activity.secondVastConfig != null) {
                mediaUrl = activity.secondVastConfig.getDiskMediaFileUrl();
            }

            // getAndSet lets playVideoFrom be reported at most once for this activity, however
            // often onPlayEnd runs.
            if (!TextUtils.isEmpty(mediaUrl) && !activity.completeReported.getAndSet(true)) {
                activity.callback.playVideoFrom(mediaUrl, activity.playPosition, false, 2, null);
            }
        }

        // Sends the same pod-end payload as onProgress.
        if (activity.isAdPods) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("extra", activity.extraData);
                jsonObject.put("totalDuration", activity.firstMediaView.getVideoLength() + activity.secondMediaView.getVideoLength());
                jsonObject.put("show_type", 1);
                jsonObject.put("adpods_position", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            TaxVideoListActivity.reportAdPodsEnd(activity, jsonObject);
        }
    }
}
