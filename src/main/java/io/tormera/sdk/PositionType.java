/*
 * Two position values, PRIMARY and SECONDARY, with no further data.
 */
package io.tormera.sdk;

public enum PositionType {

    PRIMARY, SECONDARY;
}
