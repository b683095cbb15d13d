package io.tormera.sdk;

public interface SettingsHolder extends KeyValueStore {
    void setConfig(AdPickerUsage usageConfig);

    AdPickerUsage getConfig();
}
