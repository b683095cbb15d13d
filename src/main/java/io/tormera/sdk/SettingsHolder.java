/*
 * Key-value store that also reads and writes the ad picker usage setting.
 */
package io.tormera.sdk;

public interface SettingsHolder extends KeyValueStore {
    void setPickerUsage(AdPickerUsage usage);

    AdPickerUsage getPickerUsage();
}
