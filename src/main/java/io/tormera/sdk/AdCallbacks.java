package io.tormera.sdk;

public interface AdCallbacks extends ConfigProvider, UsageStatsStore, SettingsHolder, KeyValueStore {
}
