/*
 * A single-method contract for objects that can be told to refresh().
 */
package io.tormera.sdk;

public interface Refreshable {
    void refresh();
}
