// Stand-in for the web-ad SDK's ad server (not rebuilt): a small HTTP server on 127.0.0.1 with a free port that
// answers GET ad with an ad whose page it stores, GET/HEAD on that page, and POST metrics, and records each request.
package com.fentetia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdServer implements AutoCloseable {
    /** One request as the server received it. */
    public static final class Request {
        public final String method, path, query, timestamp, body;

        Request(String method, String path, String query, String timestamp, String body) {
            this.method = method; this.path = path; this.query = query; this.timestamp = timestamp; this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (timestamp == null ? "" : " X-Timestamp=" + timestamp)
                    + (body.isEmpty() ? "" : " " + body);
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** The stored ad page, served under /page/<ad id>. */
    public volatile String page = "<html><body><h1>Ad</h1><button onclick=\"Android.closeAd()\">Close</button></body></html>";
    /** Statuses answered to GET ad, to the page and to POST metrics (anything but 200 answers with no body). */
    public volatile int adStatus = 200, pageStatus = 200, metricsStatus = 200;
    private final AtomicInteger adIds = new AtomicInteger();
    private final HttpServer server;

    public AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL of the server, for the SDK's server setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(new Request(method, path, exchange.getRequestURI().getRawQuery(),
                exchange.getRequestHeaders().getFirst("X-Timestamp"), body));
        if (method.equals("GET") && path.equals("/ad")) {
            String id = "ad-" + adIds.incrementAndGet();
            answer(exchange, adStatus, "application/json",
                    "{\"id\":\"" + id + "\",\"location_url\":\"" + url() + "page/" + id + "\"}");
        } else if ((method.equals("GET") || method.equals("HEAD")) && path.startsWith("/page/")) {
            answer(exchange, pageStatus, "text/html", page);
        } else if (method.equals("POST") && path.equals("/metrics")) {
            answer(exchange, metricsStatus, "text/plain", "received");
        } else {
            answer(exchange, 404, "text/plain", "");
        }
    }

    private static void answer(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        boolean noBody = status != 200 || exchange.getRequestMethod().equals("HEAD");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, noBody ? -1 : bytes.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
