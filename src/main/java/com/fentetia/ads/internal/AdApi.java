/*
 * Declares the Retrofit endpoints the ad code calls. One fetches an ad, one probes a URL with a
 * HEAD request, and one posts a batch of metrics. Each returns an unexecuted Call that the caller
 * must run or enqueue.
 */
package com.fentetia.ads.internal;

import com.fentetia.ads.Metric;
import com.fentetia.ads.WebResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface AdApi {

    /**
     * Each argument becomes a query parameter; Retrofit drops a String parameter whose value is
     * null, while the double and boolean are always sent.
     */
    @Headers("Content-Type: application/json")
    @GET("ad")
    Call<WebResponse> fetchAd(
            @Query("uuid") String uuid,
            @Query("ad_id") String adId,
            @Query("app_id") String appId,
            @Query("cpm_floor") double minAdRevenue,
            @Query("is_interstitial") boolean isInterstitial,
            @Query("sdk_version") String sdkVersion,
            @Query("adapter_version") String adapterVersion,
            @Query("geo") String geo,
            @Query("adapter_type") String adapterType,
            @Query("country_code") String countryCode,
            @Query("postal_code") String postalCode,
            @Query("admin_area") String adminArea,
            @Query("sub_admin_area") String subAdminArea,
            @Query("locality") String locality,
            @Query("sub_locality") String subLocality
    );

    /**
     * The whole request URL comes from the argument, and Void fits because a HEAD reply has no
     * body.
     */
    @HEAD
    Call<Void> probeUrl(@Url String url);

    /**
     * The timestamp travels as a header next to the converted list body.
     */
    @POST("metrics")
    Call<String> postMetrics(
            @Header("X-Timestamp") String timestamp,
            @Body ArrayList<Metric> metrics
    );
}
