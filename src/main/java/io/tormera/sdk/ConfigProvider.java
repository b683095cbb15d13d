package io.tormera.sdk;

public interface ConfigProvider extends KeyValueStore {
    ManifestConfig getState();

    void setListener(ManifestDTO listener);
}
