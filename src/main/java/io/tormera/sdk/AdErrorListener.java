package io.tormera.sdk;

public interface AdErrorListener {

    void onAdClosed();

    void onAdError(AppSheetError errorCode);
}
