/*
 * Builds and sends a video metadata event for the file at videoPath. It reads duration, size and
 * dimensions from the file, tags the display type and pod position, copies the caller's extras,
 * adds the callback's common fields, then hands the object to the shared event reporter. Nothing
 * is sent when the path is empty or the callback says the event was already reported.
 */
package com.tornerel.tax.ad;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONObject;

public class EventReportTask implements Runnable {
    public final AdCallback callback;
    public final String videoPath;
    public final boolean isInterstitial;
    public final int adpodPosition;
    public final JSONObject extras;

    public EventReportTask(AdCallback callback, String videoPath,
                    boolean isInterstitial, int adpodPosition,
                    JSONObject extras) {
        this.callback = callback;
        this.videoPath = videoPath;
        this.isInterstitial = isInterstitial;
        this.adpodPosition = adpodPosition;
        this.extras = extras;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        // Video metadata is reported only if this event was not sent yet.
        if (!callback.hasReported("1032")) {
            JSONObject lifecycleJo = new JSONObject();
            try {
                lifecycleJo.put("event_name", "1032");
                lifecycleJo.put("event_time", System.currentTimeMillis());
                VideoInfo vi = AdHelper.readVideoInfo(videoPath);
                lifecycleJo.put("video_duration", vi.duration);
                lifecycleJo.put("video_bytes", vi.bytes);
                lifecycleJo.put("video_width", vi.width);
                lifecycleJo.put("video_height", vi.height);
                lifecycleJo.put("show_type", isInterstitial ? 2 : 1);
                // Position 0 leaves the key out entirely rather than sending 0.
                if (adpodPosition != 0) {
                    lifecycleJo.put("adpods_position", adpodPosition);
                }
                if (extras != null) {
                    // Extras are copied after the built-in fields, so an extras key such as
                    // show_type replaces the computed value.
                    Iterator<String> it = extras.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        lifecycleJo.put(key, extras.opt(key));
                    }
                }
                callback.appendCommonFields(lifecycleJo);
                DeviceInfoProvider.getInstance().getEventReporter().report(lifecycleJo);
            } catch (Exception e) {
                // Any failure while reading the file or building the event skips the report, and
                // this task never retries it.
                e.printStackTrace();
            }
        }
    }
}
