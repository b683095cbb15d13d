package com.tornerel.tax.ad;

/** The callback an HttpRequestSender hands its outcome to (HttpRequestSender.notifyConnection). */
public interface RequestHandler extends HttpRequestSender.HttpRequestCallback {
    void onResponse(Object response, boolean success);
}
