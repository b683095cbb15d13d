/*
 * A contract for objects that expose a string identifier through getIdentifier().
 */
package io.tormera.sdk;

public interface Identifiable {
    String getIdentifier();
}
