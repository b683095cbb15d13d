package com.fentetia.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentetia.ads.internal.AdApi;
import com.fentetia.ads.internal.MetricCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Response;

/**
 * One recorded ad event. Events are collected by AdController and posted to the server in
 * batches; each batch is kept as backup data in the preferences file BACKUP_PREFS until the
 * server takes it, and batches it did not take are sent again with the next one.
 */
public class Metric {
    public static final String BACKUP_PREFS = "fentetia_metrics";
    public static final String BACKUP_KEY = "pending";
    private static final Gson GSON = new Gson();
    /** The batches whose post is under way; push does not post them again. */
    private static final Set<String> POSTING = ConcurrentHashMap.newKeySet();

    public String metric_type;
    public String ad_id;
    public String app_id;
    public boolean is_interstitial;
    public long timestamp;

    public Metric(String metricType, String adId, String appId, boolean isInterstitial) {
        this.metric_type = metricType;
        this.ad_id = adId;
        this.app_id = appId;
        this.is_interstitial = isInterstitial;
        this.timestamp = System.currentTimeMillis();
    }

    /** Stores the batch as backup data, then posts every batch the backup holds that is not being posted. */
    public static void push(Context context, AdApi api, ArrayList<Metric> batch) {
        if (!batch.isEmpty()) {
            changeBackup(context, GSON.toJson(batch), true);
        }
        for (String payload : backup(context).getStringSet(BACKUP_KEY, new HashSet<>())) {
            if (!POSTING.add(payload)) continue;
            ArrayList<Metric> metrics = GSON.fromJson(payload, new TypeToken<ArrayList<Metric>>() {}.getType());
            api.postMetrics(String.valueOf(System.currentTimeMillis()), metrics).enqueue(new MetricCallback(payload, context));
        }
    }

    /** The server's answer to a post: a 2xx drops the batch from the backup, any other keeps it. */
    public static void handleResponse(Response<String> response, String payload, Context context) {
        if (response.isSuccessful()) {
            changeBackup(context, payload, false);
            TempoUtils.Say("TempoSDK: Metrics sent: " + payload);
        } else {
            TempoUtils.Warn("TempoSDK: Metrics refused with status " + response.code() + ", kept for the next upload", true);
        }
        postEnded(payload);
    }

    /** The post of a batch is over; a batch the backup still holds goes with the next push. */
    public static void postEnded(String payload) {
        POSTING.remove(payload);
    }

    private static SharedPreferences backup(Context context) {
        return context.getSharedPreferences(BACKUP_PREFS, Context.MODE_PRIVATE);
    }

    private static synchronized void changeBackup(Context context, String payload, boolean add) {
        Set<String> pending = new HashSet<>(backup(context).getStringSet(BACKUP_KEY, new HashSet<>()));
        if (add) {
            pending.add(payload);
        } else {
            pending.remove(payload);
        }
        backup(context).edit().putStringSet(BACKUP_KEY, pending).apply();
    }
}
