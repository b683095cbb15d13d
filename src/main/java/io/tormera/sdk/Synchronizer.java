package io.tormera.sdk;

/**
 * A background synchronizer: started, stopped while it may start again, and released for good.
 */
public interface Synchronizer {
    void release();

    void stop();

    void start();
}
