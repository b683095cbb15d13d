/*
 * Handles the result of a reachability request made before an ad is shown. A 2xx response hands
 * control to the controller's accessible path. A non-2xx response is reported as a show failure
 * with its status code, and the ad is then closed. A transport failure is logged, counted as
 * AD_SHOW_FAIL, passed to the listener and also closes the ad.
 */
package com.fentetia.ads.internal;

import com.fentetia.ads.AdController;
import com.fentetia.ads.TempoUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class WebsiteCheckCallback implements Callback<Void> {

    public final AdController adController;

    public WebsiteCheckCallback(final AdController adController) {
        this.adController = adController;
    }

    @Override
    public final void onFailure(final Call<Void> call, final Throwable t) {
        TempoUtils.Shout("Failed to connect to the website");
        // This path sets the metric and calls the listener directly, while non-2xx responses go
        // through reportShowFailure instead.
        adController.addMetric("AD_SHOW_FAIL");
        adController.listener.onTempoAdShowFailed("Failed to connect to the website");
        // Closed after the listener is told, so the ad does not stay open after a show failure.
        adController.closeAd();
    }

    @Override
    public final void onResponse(final Call<Void> call, final Response<Void> response) {
        // isSuccessful is true only for status codes 200 to 299; for example, a 404 takes the else
        // branch with "Website returned status code: 404".
        if(response.isSuccessful()) {
            TempoUtils.Shout("Website is accessible");
            AdController.onWebsiteAccessible(adController);
        } else {
            AdController.reportShowFailure(adController, MessageBuilder.newStringBuilder("Website returned status code: ").append(response.code()).toString());
            adController.closeAd();
        }
    }
}
