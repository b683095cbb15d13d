/*
 * An empty interface that declares no methods, so implementing it adds no behavior.
 */
package io.tormera.sdk;

public interface Disposable {
}
