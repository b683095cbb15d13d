package io.tormera.sdk;

public interface AdErrorListener {

    void onAdClosed();

    void onAdError(ErrorCode2 errorCode);
}
