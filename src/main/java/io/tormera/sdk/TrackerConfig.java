/*
 * Gson-serializable pair of a timeout and a limit with value equality, a hash and a text form. The
 * JSON keys are pinned by SerializedName, so renaming the Java fields keeps them unchanged.
 */
package io.tormera.sdk;

import com.google.gson.annotations.SerializedName;

public final class TrackerConfig {
    @SerializedName("limit")
    private final int limit;
    @SerializedName("timeout")
    private final long timeout;

    /**
     * Parameter order is timeout first, then limit, the reverse of the field declarations.
     */
    public TrackerConfig(long timeout, int limit) {
        this.timeout = timeout;
        this.limit = limit;
    }

    public final int getLimit() {
        return this.limit;
    }

    public final long getTimeout() {
        return this.timeout;
    }

    public boolean equals(Object o) {
        boolean z = true;
        if (this == o) {
            return true;
        }
        if (!(o instanceof TrackerConfig)) {
            return false;
        }
        TrackerConfig trackerConfig = (TrackerConfig) o;
        if (this.timeout != trackerConfig.timeout) {
            return false;
        }
        if (this.limit != trackerConfig.limit) {
            return false;
        }
        return z;
    }

    public int hashCode() {
        // Example: timeout 10 and limit 5 give 10 * 31 + 5 = 315.
        int result = Long.hashCode(this.timeout) * 31;
        return Integer.hashCode(this.limit) + result;
    }

    public String toString() {
        long j = this.timeout;
        int i = this.limit;
        return "TrackerConfigDTO(timeout=" + j + ", limit=" + i + ")";
    }
}
