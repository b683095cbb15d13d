/*
 * Runs a real HTTP server on the loopback address and a port the system picks, started in the
 * constructor, so baseUrl works at once and stop ends it. One handler takes every path on pooled
 * daemon threads: it reads the body and adds the request to the shared received list under the
 * object's lock, then answers with failStatus if set, else the manifest with {base} filled in at
 * request time, a made PNG or filler bytes for asset paths matching ad-<digits>, 404 for other
 * assets, and {} for anything else. manifest and failStatus are volatile, so setManifest and
 * failWith apply from the next request on any thread.
 */
package io.tormera.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the video ad SDK's ad server (io/tormera): not the real server, a plain one on
 * 127.0.0.1 and a free port for the examples and tests. It serves the manifest kept below (two
 * ads), their asset files (placeholders: a filler video file and a solid-colour icon) and records
 * every other request it receives: analytics uploads, tracking and click requests.
 */
public final class AdServerStandIn {
    /** A request the server received. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String query;
        public final String apiKey;
        public final String body;

        Received(String method, String path, String query, String apiKey, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.apiKey = apiKey;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    public static final String MANIFEST_PATH = "/api/v1/manifest/";
    public static final String ANALYTICS_PATH = "/api/v1/analytics/";

    /** The manifest in the shape the SDK reads; {base} stands for this server's address. */
    public static final String MANIFEST = """
            {
              "meta": {
                "app_id": "app-1", "app_store_id": "store-1", "title": "Example host", "platform": "android",
                "bundle_id": "com.example.host", "publisher_id": "pub-1", "region": "EU",
                "test_mode_enabled": false, "is_external_analytics_enabled": true,
                "external_analytics_events": ["mediation_load_attempt", "level_complete"],
                "playback_skip_enabled": true, "playback_skip_delay": 5,
                "playback_skip_interstitial_enabled": true, "playback_skip_interstitial_delay": 3,
                "is_fullscreen_cta_enabled": true, "give_offline_reward_for_app_force_close": false,
                "claim_reward_close_enabled": true, "claim_reward_close_timeout": 3, "ttl": 3600
              },
              "config": {
                "ads": {"global": {"skip_enabled": true, "skip_countdown": 5, "skip_delay": 5,
                                   "prompt_playback": false, "prompt_dismiss": true, "audio_muted": false}},
                "cache": {"global": {"max_ads": 2}},
                "tracker": {"limit": 1, "timeout": 0}
              },
              "ads": [%s, %s]
            }
            """;

    private static final String AD = """
            {
              "id": "%1$s", "type": "video", "ad_type": "rewarded", "content_type": "video/mp4", "duration": 15,
              "uri": {"high": "{base}/assets/%1$s.mp4", "med": "{base}/assets/%1$s.mp4", "low": "{base}/assets/%1$s.mp4"},
              "tracker": {
                "impression": ["{base}/track/impression?ad=%1$s&click={click_id}"],
                "reward_click": ["{base}/click/%1$s?click={click_id}&gaid={gaid}"],
                "reward_impression": [], "skip": ["{base}/track/skip?ad=%1$s"], "ad_reward": ["{base}/track/reward?ad=%1$s"],
                "video_start": ["{base}/track/start?ad=%1$s"], "video_1st_quartile": ["{base}/track/q1?ad=%1$s"],
                "video_midpoint": ["{base}/track/mid?ad=%1$s"], "video_3rd_quartile": ["{base}/track/q3?ad=%1$s"],
                "video_end": ["{base}/track/end?ad=%1$s"]
              },
              "config": {"cpi": %2$s, "config": {"skip_enabled": true, "skip_countdown": 5, "skip_delay": 5,
                                                "prompt_playback": false, "prompt_dismiss": true, "audio_muted": false}},
              "auction": {"bid_cpi": %2$s, "bid_cpm": 10, "platform": "stand-in"},
              "target_app_meta": {"store_id": "com.example.%1$s", "icon": "{base}/assets/%1$s-icon.png", "store_name": "App %1$s"},
              "campaign_id": "campaign-%1$s"
            }
            """;

    private final HttpServer server;
    private final List<Received> received = new ArrayList<>();
    private volatile String manifest = String.format(MANIFEST, String.format(AD, "ad-1", "1.5"), String.format(AD, "ad-2", "0.5"));
    private volatile int failStatus;

    public AdServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ad-server-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** http://127.0.0.1:port */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The manifest served now, before {base} is filled in. */
    public String manifest() {
        return manifest;
    }

    /** Serves [json] as the manifest from now on. */
    public void setManifest(String json) {
        manifest = json;
    }

    /** Answers every request with [status] from now on (0: answer normally). */
    public void failWith(int status) {
        failStatus = status;
    }

    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    public synchronized List<Received> received(String pathPrefix) {
        List<Received> list = new ArrayList<>();
        for (Received r : received) if (r.path.startsWith(pathPrefix)) list.add(r);
        return list;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            received.add(new Received(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("apiKey"), body));
        }
        if (failStatus != 0) {
            respond(exchange, failStatus, "text/plain", "stand-in failure".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals(MANIFEST_PATH)) {
            respond(exchange, 200, "application/json", manifest.replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8));
        } else if (path.matches("/assets/ad-\\d+-icon\\.png")) {
            respond(exchange, 200, "image/png", icon(path));
        } else if (path.matches("/assets/ad-\\d+\\.mp4")) {
            respond(exchange, 200, "video/mp4", video(path));
        } else if (path.startsWith("/assets/")) {
            respond(exchange, 404, "text/plain", "no such asset".getBytes(StandardCharsets.UTF_8));
        } else {
            respond(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A placeholder video file: filler bytes, over 1 KiB. */
    private static byte[] video(String path) {
        byte[] bytes = new byte[4096];
        byte[] name = ("placeholder video " + path + "\n").getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) bytes[i] = name[i % name.length];
        return bytes;
    }

    /** A placeholder icon: one solid colour, 64 x 64. */
    private static byte[] icon(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = path.contains("ad-1") ? new Color(0x1E88E5) : new Color(0x43A047);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
