/*
 * Receives the outcome of an asynchronous metrics POST and keeps the payload and context for
 * processing it. Retrofit calls onResponse for any HTTP reply, including error statuses, and that
 * reply is passed on to Metric.handleResponse. A transport failure instead goes to onFailure,
 * which calls Metric.postEnded with the payload and logs the cause.
 */
package com.fentetia.ads.internal;

import android.content.Context;

import com.fentetia.ads.Metric;
import com.fentetia.ads.TempoUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class MetricCallback implements Callback<String> {
    public final String payload;
    public final Context context;

    public MetricCallback(String payload, Context context) {
        this.payload = payload;
        this.context = context;
    }

    @Override
    public final void onResponse(Call<String> call, Response<String> response) {
        try {
            Metric.handleResponse(response, payload, context);
        } catch (Exception exception) {
            TempoUtils.Shout("TempoSDK: Error handling response: " + exception.getMessage(), true);
        }
    }

    @Override
    public final void onFailure(Call<String> call, Throwable throwable) {
        Metric.postEnded(payload);
        TempoUtils.Shout("TempoSDK: Error transferring backup data: " + throwable.getMessage(), true);
        // An IOException signals a network-level failure, so its text is logged; other throwables
        // get a generic message.
        TempoUtils.Shout(throwable instanceof IOException ? "TempoSDK: Failed sending metric: IOException=\"" + throwable + "\"" : "TempoSDK: Failed sending metric: Failure Unknown", true);
    }
}
