/*
 * Key-value store that also reads and replaces the stored usage stats.
 */
package io.tormera.sdk;

public interface UsageStatsStore extends KeyValueStore {
    UsageStats getStats();

    void setStats(UsageStats usageStats);
}
