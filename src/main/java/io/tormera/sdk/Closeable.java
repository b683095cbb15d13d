/*
 * An AdPresenter that also has a release() method.
 */
package io.tormera.sdk;

public interface Closeable extends AdPresenter {
    void release();
}
