/*
 * Parses a JSON ad with Gson, using VastAdDeserializer registered for VastAd, then prints its
 * fields, tracking events and verifications. The JSON has a string where a tracking-event object
 * would go and an object where a click_tracking list would go, so the printout shows how the
 * deserializer treats those parts. After that, an InternalServerError built with
 * CancellationOption.Cancel is asked to cancel a coroutine scope, and the scope's Job is checked.
 */
package examples;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.oblatec.internal.state.BaseState;
import io.oblatec.internal.state.InternalServerError;
import io.oblatec.internal.vast.TrackingEvent;
import io.oblatec.internal.vast.VastAd;
import io.oblatec.internal.vast.VastAdDeserializer;
import io.oblatec.sdk.state.CancellationOption;

import java.util.Collections;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reads a VAST ad JSON as the SDK's Gson would, then cancels a request scope through an error state. */
@RunWith(RobolectricTestRunner.class)
public class VastExample {
    /**
     * The Java escapes leave \" inside the JSON string, so adm arrives as <VAST version="4.0"/>.
     * Note that cpm is a string here while media_file_speed is a number.
     */
    private static final String VAST_JSON = "{\"payload\":\"p-1\",\"cpm\":\"3.75\",\"adm\":\"<VAST version=\\\"4.0\\\"/>\","
            + "\"media_file\":\"https://cdn.example.test/ad.mp3\",\"media_file_speed\":1.5,"
            + "\"impression_tracking\":[{\"url\":\"https://track.example.test/imp\"}],"
            + "\"tracking_events\":[{\"event\":\"start\",\"url\":\"https://track.example.test/start\"},\"broken\","
            + "{\"event\":\"complete\",\"url\":\"https://track.example.test/complete\"}],"
            + "\"ad_verifications\":[{\"vendor\":\"verifier\",\"javascript_resource_url\":\"https://verify.example.test/v.js\"}],"
            + "\"click_through\":\"https://shop.example.test\",\"click_tracking\":{\"url\":\"not-a-list\"}}";

    @Test
    public void run() {
        // Only VastAd goes through the custom deserializer; any other type uses Gson's default
        // handling.
        Gson gson = new GsonBuilder().registerTypeAdapter(VastAd.class, new VastAdDeserializer()).create();
        VastAd ad = gson.fromJson(VAST_JSON, VastAd.class);
        System.out.println("[oblatec] payload=" + ad.getPayload() + " cpm=" + ad.getCpm() + " adm=" + ad.getAdm()
                + " mediaFile=" + ad.getMediaFile() + " speed=" + ad.getMediaFileSpeed());
        System.out.println("[oblatec] impressions=" + ad.getImpressionTracking() + " clickThrough=" + ad.getClickThrough()
                + " clickTracking=" + ad.getClickTracking());
        // Walks whatever list the deserializer built; the "broken" entry between start and
        // complete appears here only if the deserializer kept it.
        for (TrackingEvent event : ad.getTrackingEvents()) {
            System.out.println("[oblatec] tracking " + event.getEvent() + " -> " + event.getUrl());
        }
        System.out.println("[oblatec] verifications=" + ad.getAdVerifications());

        // A scope over a new Job with no parent, so cancelling it reaches no other job.
        CoroutineScope request = CoroutineScopeKt.CoroutineScope(JobKt.Job(null));
        // Message, code 503, an empty map, and the Cancel option that lets cancel() act on the
        // scope.
        BaseState error = new InternalServerError("server down", 503, Collections.emptyMap(), CancellationOption.Cancel);
        error.cancel(request);
        // Job.Key retrieves the scope's Job from its context; isCancelled reports whether cancel
        // reached it.
        Job job = request.getCoroutineContext().get(Job.Key);
        System.out.println("[oblatec] " + error.getMessage() + " (" + error.getCode() + "): request cancelled="
                + job.isCancelled());
    }
}
