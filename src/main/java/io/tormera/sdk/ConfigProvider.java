/*
 * Extends the key-value store with reading a manifest config and saving a manifest.
 */
package io.tormera.sdk;

public interface ConfigProvider extends KeyValueStore {
    ManifestConfig getState();

    void saveManifest(ManifestDTO manifest);
}
