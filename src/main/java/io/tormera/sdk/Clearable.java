/*
 * Single-method contract extended by the advertising and analytics repository interfaces.
 */
package io.tormera.sdk;

public interface Clearable {
    void clear();
}
