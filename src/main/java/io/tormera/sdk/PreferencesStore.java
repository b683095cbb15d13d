/*
 * Combines four interfaces into one store type with no members of its own.
 */
package io.tormera.sdk;

public interface PreferencesStore extends ConfigProvider, UsageStatsStore, SettingsHolder, KeyValueStore {
}
