package io.tormera.sdk;

/**
 * An abstract base that joins ObservableRegistry and Fetchable for one element type and adds
 * nothing of its own.
 */
public abstract class ListStore<T> extends ObservableRegistry<T> implements Fetchable<T> {
}
