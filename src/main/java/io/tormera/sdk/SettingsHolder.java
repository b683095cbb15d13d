package io.tormera.sdk;

public interface SettingsHolder extends KeyValueStore {
    void setConfig(UsageConfig usageConfig);

    UsageConfig getConfig();
}
