/*
 * Names the four load states: loaded, loading, failed or idle.
 */
package io.tormera.sdk;

public enum LoadState {
    LOADED,
    LOADING,
    FAILED,
    IDLE
}
