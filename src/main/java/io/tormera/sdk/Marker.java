package io.tormera.sdk;

/**
 * A final class with no fields or methods of its own.
 */
public final class Marker {
}
