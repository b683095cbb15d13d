/*
 * Names the two sources of a state change: the network or the app.
 */
package io.tormera.sdk;

public enum StateChangeSource {
    NETWORK,
    APP
}
