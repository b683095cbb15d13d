/*
 * Handles the HTTP result of one tracking request. A failure saves the payload, with request info,
 * to a cache store, and a success clears that store. Both outcomes notify the listener, report the
 * raw result and send a timing event. All inputs are fixed at construction, so each instance
 * serves one request.
 */
package com.tornerel.tax.ad;

import android.content.Context;

import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.log.LogUtil;

import org.json.JSONObject;

public class TrackingCallback implements TrackCallback {

    public final long sendTime;
    public final String adId;
    public final String url;
    public final String placementId;
    public final String creativeId;
    public final long startTime;
    public final String logPrefix;
    public final Context context;
    public final AdRequest adRequest;
    public final JSONObject payload;
    public final TrackListener listener;

    public TrackingCallback(String logPrefix, Context context,
                     TrackListener listener, String url,
                     JSONObject payload, AdRequest adRequest,
                     long sendTime, String adId,
                     String placementId, String creativeId, long startTime) {

        this.logPrefix = logPrefix;
        this.context = context;
        this.listener = listener;
        this.url = url;
        this.payload = payload;
        this.adRequest = adRequest;
        this.sendTime = sendTime;
        this.adId = adId;
        this.placementId = placementId;
        this.creativeId = creativeId;
        this.startTime = startTime;
    }

    @Override
    public void onTrackResult(int code, String body, String s1) {
        // Any status outside 200–399 counts as failure, such as 404 or a code below 200; 3xx codes
        // count as success.
        if (code < 200 || code >= 400) {
            LogUtil.v("tornerel", logPrefix + "send track result code : [" + code + "], url : " + url);
            // Request info is appended before the payload is serialized, so the saved copy carries
            // it.
            AdRequest.attachTo(payload, adRequest);
            // With no context supplied, the payload goes to the store for the global context (as
            // the clear on success does).
            if (context != null) {
                CacheStore.getInstance(context).save(payload.toString());
            } else {
                CacheStore.getInstance(TorneRelAds.getContext()).save(payload.toString());
            }

            if (listener != null) {
                listener.callback.onFailure(0, "");
            }
        } else {
            LogUtil.v("tornerel", logPrefix + "send track result code : [" + code + "]");
            CacheStore.getInstance(context != null ? context : TorneRelAds.getContext()).clear();

            if (listener != null) {
                listener.callback.onSuccess("");
            }
        }

        // Reported for both outcomes, with a retry count of 0.
        new AdEventListener().reportTrack(url , code, body, s1, sendTime, adId, 0);

        try {
            TrackingEvent e = new TrackingEvent();
            // Status "1" means success and "2" failure, using the same 200–399 range. elapsed runs
            // from startTime, so a request started 350 ms ago gives 350.
            e.status = code >= 200 && code < 400 ? "1" : "2";
            e.url = url;
            e.placementId = placementId;
            e.creativeId = creativeId;
            e.retryCount = 0;
            e.elapsed = System.currentTimeMillis() - startTime;
            e.error = code >= 200 && code < 400 ? AdError2.SUCCESS
                    : AdError2.NETWORK_RESP_NOT_SUCCESS;

            // Failures while building or sending the event are swallowed, so they cannot affect
            // the listener result already delivered.
            AdHelper.reportEvent(e.build(adRequest));
        } catch (Exception ignore) {
        }
    }
}
