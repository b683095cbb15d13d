/*
 * Empty final class with no fields or methods.
 */
package io.tormera.sdk;

public final class TrackerHolder {
}
