package com.tornerel.tax.ad;

/** The callback an HttpRequest2 hands its outcome to (HttpRequest2.notifyConnection). */
public interface RequestHandler extends HttpRequest2.HttpRequestCallback {
    void onResponse(Object response, boolean success);
}
