/*
 * Turns the result of an ad fetch request into SDK state changes and listener events for one
 * AdController. Retrofit invokes exactly one of the two callbacks per request. Any HTTP response,
 * including error status codes, goes to the controller's static fetch handler together with the
 * auto-fetch flag. A transport failure records a metric, logs a warning and tells the listener,
 * passing it the same message.
 */
package com.fentetia.ads.internal;

import com.fentetia.ads.AdController;
import com.fentetia.ads.TempoUtils;
import com.fentetia.ads.WebResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AdFetchCallback implements Callback<WebResponse> {

    /**
     * Controller whose metrics, listener and fetch handling receive the outcome; it must be
     * non-null for either callback to work.
     */
    public final AdController adController;
    /**
     * Passed to the response handler and to the message text, so one callback class serves both
     * request kinds.
     */
    public final boolean isAutoFetch;

    public AdFetchCallback(final AdController adController, final boolean isAutoFetch) {
        this.adController = adController;
        this.isAutoFetch = isAutoFetch;
    }

    @Override
    public final void onResponse(final Call<WebResponse> call, final Response<WebResponse> response) {
        // Retrofit calls this for every HTTP response, not only 2xx, so status checks belong to
        // the handler.
        AdController.handleFetchResponse(adController, response, isAutoFetch);
    }

    @Override
    public final void onFailure(Call<WebResponse> call, Throwable t) {
        // The metric is recorded before the warning and the listener call.
        adController.addMetric("AD_LOAD_FAIL");
        String prefix = "TempoSDK: Failed while fetching (" + TempoUtils.getTypeString(isAutoFetch) + "): ";
        // An IOException is shown with its toString(), for example
        // "IOException=java.net.SocketTimeoutException"; any other Throwable is reduced to
        // "Failure Unknown", so its details are lost.
        String message = (t instanceof IOException ? new StringBuilder().append(prefix).append("IOException=").append(t)
                : new StringBuilder().append(prefix).append("Failure Unknown")).toString();
        TempoUtils.Warn(message, true);
        adController.listener.onTempoAdFetchFailed(message);
    }
}
