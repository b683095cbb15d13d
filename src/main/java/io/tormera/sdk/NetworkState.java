/*
 * Two-valued flag for whether the network is online or offline.
 */
package io.tormera.sdk;

public enum NetworkState {
    ONLINE,
    OFFLINE
}
