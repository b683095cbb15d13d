/*
 * Tests how an ad request's context moves between JSON and objects, and how the HTTP sender gzips
 * bodies and hands a connection to its callback. fromJson takes the "ad_ctx" object out of an
 * event payload and maps its keys to fields. attachTo writes those fields back under the same key,
 * so the two round-trip. The AdData constructor and setAdResponse fill ids, token and admType from
 * an ad response.
 */
package com.tornerel.tax.ad;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {

    @Test
    public void fromJsonReadsTheRequestAndAttachToWritesItBack() throws Exception {
        // The context uses the short keys a, b and p. The assertions show that a becomes
        // primaryId, while b and p are only checked after writing back.
        JSONObject payload = new JSONObject("{\"event\":\"BILL\",\"ad_ctx\":{\"pid\":\"p1\",\"ad_request_session\":\"s1\","
                + "\"hb\":\"1\",\"ad_type\":\"banner\",\"a\":\"A\",\"b\":\"B\",\"p\":\"P\",\"adm_type\":\"html\",\"config_token\":\"t\"}}");
        AdRequest request = AdRequest.fromJson(payload);
        // fromJson removes ad_ctx from the payload it reads. A second fromJson on the same object
        // therefore finds no context and gives null, as the next test shows.
        assertFalse(payload.has("ad_ctx"));
        assertEquals("p1", request.placementId);
        assertEquals("s1", request.requestSession);
        assertEquals("A", request.primaryId);
        assertEquals("html", request.admType);
        assertEquals("t", request.configToken);

        // Writing onto a fresh event and reading that again closes the round trip: attachTo nests
        // every field under ad_ctx with the keys fromJson expects.
        JSONObject out = new JSONObject().put("event", "BILL");
        AdRequest.attachTo(out, request);
        JSONObject context = out.getJSONObject("ad_ctx");
        assertEquals("banner", context.getString("ad_type"));
        assertEquals("B", context.getString("b"));
        assertEquals("P", context.getString("p"));
        assertEquals("1", context.getString("hb"));
        assertEquals("p1", AdRequest.fromJson(out).placementId);
    }

    @Test
    public void missingOrMalformedContextGivesNoRequest() throws Exception {
        assertNull(AdRequest.fromJson(new JSONObject("{\"event\":\"BILL\"}")));
        // An ad_ctx that is text rather than an object also gives null, yet the key is still
        // removed from the payload.
        JSONObject malformed = new JSONObject("{\"ad_ctx\":\"text\"}");
        assertNull(AdRequest.fromJson(malformed));
        assertFalse(malformed.has("ad_ctx"));
        // An empty context object still builds a request, and its missing fields read as empty
        // text rather than null.
        AdRequest empty = AdRequest.fromJson(new JSONObject("{\"ad_ctx\":{}}"));
        assertEquals("", empty.placementId);
        JSONObject out = new JSONObject();
        // A null request or a null target makes attachTo do nothing and throw nothing, so out
        // stays empty.
        AdRequest.attachTo(out, null);
        AdRequest.attachTo(null, empty);
        assertEquals(0, out.length());
    }

    @Test
    public void adDataFillsTheRequestAndTheFirstCreativeDecidesTheAdmType() {
        // The nested template.config and material objects are built by hand because the
        // constructor reads configToken and admType through them.
        AdData data = new AdData();
        data.primaryId = "A";
        data.placement = "P";
        data.template = new AdData.AdTemplate();
        data.template.config = new AdData.AdTemplate.Config();
        data.template.config.configToken = "t";
        data.material = new AdData.AdMaterial();
        data.material.admType = "html";
        data.material.creatives = new ArrayList<>();
        // With an empty creatives list, admType comes from material.admType, which is "html".
        AdRequest request = new AdRequest("p1", "s1", "0", "banner", data);
        assertEquals("A", request.primaryId);
        assertEquals("t", request.configToken);
        assertEquals("html", request.admType);

        AdData.AdMaterial creative = new AdData.AdMaterial();
        creative.admType = "vast";
        // With one creative present, its admType ("vast") replaces the material's "html" once
        // setAdResponse runs again.
        data.material.creatives = Collections.singletonList(creative);
        request.setAdResponse(data);
        assertEquals("vast", request.admType);
        // Nothing here supplies b, and in that case toJson writes no b key.
        assertFalse(request.toJson().has("b"));
        // A null AdData leaves primaryId null, unlike fromJson's empty text for missing keys.
        assertNull(new AdRequest("p1", "s1", "0", "banner", null).primaryId);
    }

    @Test
    public void httpRequestGzipsABodyThatReadsBackWhole() throws Exception {
        // The body holds a non-ASCII character, so a multi-byte UTF-8 sequence must survive
        // compression byte for byte.
        byte[] body = "{\"event\":\"1031\",\"stack\":\"ü\"}".getBytes(StandardCharsets.UTF_8);
        byte[] zipped = new HttpRequestSender().gzipCompress(body);
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            in.transferTo(read);
        }
        assertArrayEquals(body, read.toByteArray());
        // Empty and null input both give null rather than a gzip stream of nothing.
        assertNull(new HttpRequestSender().gzipCompress(new byte[0]));
        assertNull(new HttpRequestSender().gzipCompress(null));
    }

    @Test
    public void httpRequestHandsTheConnectionToItsHandler() throws Exception {
        // calls records the handler's arguments in order: the response first, then the success
        // flag.
        List<Object> calls = new ArrayList<>();
        HttpRequestSender request = new HttpRequestSender();
        request.callback = (RequestHandler) (response, success) -> {
            calls.add(response);
            calls.add(success);
        };
        // The connection is opened but never connected or read, and notifyConnection reports it to
        // the handler as a null response with success false.
        request.notifyConnection((HttpURLConnection) new URL("http://localhost/").openConnection());
        assertEquals(Arrays.asList(null, false), calls);

        // This callback implements HttpRequestCallback but not RequestHandler. notifyConnection
        // fails with ClassCastException even for a null connection, so the cast comes before any
        // use of the connection.
        request.callback = new HttpRequestSender.HttpRequestCallback() {
        };
        try {
            request.notifyConnection(null);
            fail("a callback that is no RequestHandler cannot take the connection");
        } catch (ClassCastException expected) {
        }
    }
}
