/*
 * Sends one exception record as a POST to the report URL, then tracks how that send went.
 * onPrepareRequestParameters builds the body with ReportBuilder: common params plus a content
 * object whose exceptions array holds one entry made of code, info, time and spend time, with any
 * extras merged on top. onResult turns the HTTP status into a success or failure track event,
 * timed from startTime.
 */
package com.tornerel.tax.ad;

import android.content.Context;

import com.tornerel.tax.log.LogUtil;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExceptionReporter implements TrackingRequest {
    public final Context context;
    public final String adUnitId;
    public final String appKey;
    public final String adType;
    public final String exCode;
    public final String exInfo;
    public final String exTime;
    public final String exSpendTime;
    public final JSONObject extras;
    public final TrackInfo trackInfo;
    /**
     * onResult subtracts this from System.currentTimeMillis(), so it must be a value on that
     * clock.
     */
    public final long startTime;

    public ExceptionReporter(Context context, String appKey, String adUnitId, String exCode, String exInfo, String exTime, String exSpendTime, JSONObject extras, String adType, long startTime, TrackInfo trackInfo) {
        this.context = context;
        this.appKey = appKey;
        this.adUnitId = adUnitId;
        this.exCode = exCode;
        this.exInfo = exInfo;
        this.exTime = exTime;
        this.exSpendTime = exSpendTime;
        this.extras = extras;
        this.adType = adType;
        this.startTime = startTime;
        this.trackInfo = trackInfo;
    }

    @Override
    public HttpRequest onPrepareRequestParameters() {
        HttpRequest httpRequest = new HttpRequest(HttpMethod.POST);
        httpRequest.url = AnrConfig.getReportUrl();
        httpRequest.macros = AdHelper.getMacros();
        ReportBuilder reportBuilder = new ReportBuilder();
        reportBuilder.appKey = appKey;
        reportBuilder.adUnitId = adUnitId;
        AdHelper.fillCommonParams(context, reportBuilder);

        try {
            JSONObject extras = new JSONObject();
            extras.put("ex_code", exCode);
            extras.put("ex_info", exInfo);
            extras.put("ex_time", exTime);
            extras.put("ex_spend_time", exSpendTime);
            // Extras are copied after the fixed fields, so an extras key such as ex_code replaces
            // the fixed value.
            if (this.extras != null) {
                Iterator<String> keys = this.extras.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    extras.put(key, this.extras.opt(key));
                }
            }
            JSONObject exContent = new JSONObject();
            JSONArray exceptions = new JSONArray();
            exceptions.put(extras);
            exContent.put("exceptions", exceptions);

            // Inside the try: if an earlier put throws, adType and the content are never set, but
            // the request is still built and returned.
            reportBuilder.adType = adType;
            reportBuilder.addContent(exContent);
        } catch (Exception e) {
        }

        httpRequest.body = reportBuilder.build();
        return httpRequest;
    }

    @Override
    public void onResult(int resultCode, int errorCode, String errorReason, String body) {
        LogUtil.v("tornerel", "send track result code : [" + errorCode + "], msg : " + errorReason);
        try {
            TrackEvent track = new TrackEvent();
            // Any 2xx or 3xx status counts as success, so 302 gives status "1" and 404 gives "2";
            // eventCode is chosen by the same test.
            track.status = resultCode >= 200 && resultCode < 400 ? "1" : "2";
            track.url = AnrConfig.getReportUrl();
            track.code = exCode;
            track.retryCount = 0;
            track.spendTime = System.currentTimeMillis() - startTime;
            track.eventCode = resultCode >= 200 && resultCode < 400 ? AdError2.SUCCESS : AdError2.NETWORK_RESP_NOT_SUCCESS;
            AdHelper.sendTrack(track.build(trackInfo));
        } catch (Exception e) {
        }
    }
}
