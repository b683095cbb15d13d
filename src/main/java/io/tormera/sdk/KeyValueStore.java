/*
 * Stores values under string keys, but get reads them back by class alone.
 */
package io.tormera.sdk;

public interface KeyValueStore {
    <T> void put(String key, T value);
    <T> T get(Class<T> clazz);
}
