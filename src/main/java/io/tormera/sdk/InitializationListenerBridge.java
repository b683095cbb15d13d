package io.tormera.sdk;

interface InitializationListenerBridge {
    /**
     * Invoked when the SDK was successfully initialized
     */
    void onInitialized();

    /**
     * Invoked when the SDK initialization has failed
     * @param message error message
     */
    void onInitializationError(String message);
}
