/*
 * Two display modes, SMALL and FULLSCREEN, with no further data.
 */
package io.tormera.sdk;

public enum AdDisplayMode {
    SMALL, FULLSCREEN
}
