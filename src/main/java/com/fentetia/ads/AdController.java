package com.fentetia.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fentetia.ads.internal.AdApi;
import com.fentetia.ads.internal.AdFetchCallback;
import com.fentetia.ads.internal.WebsiteCheckCallback;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The ad controller behind InterstitialView and RewardedView: fetches an ad from the ad server,
 * checks its page before showing it in the ad screen, collects the ad's metrics and posts them
 * when the ad is closed. The server's base URL comes from the setting SERVER_SETTING (a system
 * property such as http://host:port/).
 */
public class AdController {
    public static final String SERVER_SETTING = "com.fentetia.ads.server";
    public static final String SDK_VERSION = "1.0";

    public final Context context;
    public final String appId;
    public final boolean isInterstitial;
    public final TempoAdListener listener;
    /** The fetched ad, until it is closed. */
    public WebResponse ad;
    private boolean showing;
    private final ArrayList<Metric> metrics = new ArrayList<>();
    private AdApi api;

    protected AdController(Context context, String appId, TempoAdListener listener, boolean isInterstitial) {
        this.context = context;
        this.appId = appId;
        this.listener = listener;
        this.isInterstitial = isInterstitial;
    }

    /** The live ad of the given kind: the one whose screen is open. */
    public static AdController current(boolean isInterstitial) {
        return isInterstitial ? InterstitialView.current : RewardedView.current;
    }

    private void setCurrent(AdController ad) {
        if (isInterstitial) {
            InterstitialView.current = ad;
        } else {
            RewardedView.current = ad;
        }
    }

    public void loadAd(double cpmFloor) {
        api().fetchAd(UUID.randomUUID().toString(), null, appId, cpmFloor, isInterstitial, SDK_VERSION, null,
                Locale.getDefault().getCountry(), null, null, null, null, null, null, null)
                .enqueue(new AdFetchCallback(this, false));
    }

    /** Checks that the ad's page answers, then opens the ad screen (see onWebsiteAccessible). */
    public void showAd() {
        if (ad == null) {
            reportShowFailure(this, "TempoSDK: No ad loaded");
            return;
        }
        api().probeUrl(ad.location_url).enqueue(new WebsiteCheckCallback(this));
    }

    public static void handleFetchResponse(AdController adController, Response<WebResponse> response, boolean isAutoFetch) {
        WebResponse body = response.body();
        if (response.isSuccessful() && body != null && !TempoUtils.isBlank(body.location_url)) {
            adController.ad = body;
            TempoUtils.Shout("TempoSDK: Ad ready (" + TempoUtils.getTypeString(isAutoFetch) + "): " + body.id);
            adController.listener.onTempoAdFetchSucceeded();
            return;
        }
        adController.addMetric("AD_LOAD_FAIL");
        String message = "TempoSDK: Failed while fetching (" + TempoUtils.getTypeString(isAutoFetch) + "): status " + response.code();
        TempoUtils.Warn(message, true);
        adController.listener.onTempoAdFetchFailed(message);
    }

    public static void onWebsiteAccessible(AdController adController) {
        adController.setCurrent(adController);
        Intent intent = new Intent(adController.context,
                adController.isInterstitial ? InterstitialActivity.class : RewardedActivity.class);
        if (!(adController.context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        adController.context.startActivity(intent);
    }

    public static void reportShowFailure(AdController adController, String reason) {
        TempoUtils.Warn(reason);
        adController.addMetric("AD_SHOW_FAIL");
        adController.listener.onTempoAdShowFailed(reason);
    }

    public void addMetric(String metricType) {
        metrics.add(new Metric(metricType, ad == null ? null : ad.id, appId, isInterstitial));
    }

    /** An event the ad page reports. */
    public void logEvent(String event) {
        TempoUtils.Say("logEvent(" + event + ")");
        addMetric(event);
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public boolean isShowing() {
        return showing;
    }

    /** Closes the ad screen, tells the host and posts the collected metrics. The ad is used up. */
    public void closeAd() {
        Activity activity;
        if (isInterstitial) {
            activity = InterstitialActivity.instance;
            InterstitialActivity.instance = null;
        } else {
            activity = RewardedActivity.instance;
            RewardedActivity.instance = null;
        }
        if (activity != null) {
            activity.finish();
        }
        setShowing(false);
        if (current(isInterstitial) == this) {
            setCurrent(null);
        }
        ad = null;
        listener.onTempoAdClosed();
        Metric.push(context, api(), new ArrayList<>(metrics));
        metrics.clear();
    }

    protected AdApi api() {
        if (api == null) {
            api = new Retrofit.Builder()
                    .baseUrl(System.getProperty(SERVER_SETTING))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(AdApi.class);
        }
        return api;
    }
}
