/*
 * A package-private callback for connectivity changes. The Boolean argument is boxed, so it may be
 * null.
 */
package io.tormera.sdk;

interface NetworkListenerBridge {
    void onNetworkStateChanged(Boolean connected);
}
