package io.tormera.sdk;

/**
 * Callbacks for different moments of the lifecycle of an ad.
 */
public interface AdLifecycleListener {
    void onPrepared();

    void onStarted();

    void onFinished();
}
