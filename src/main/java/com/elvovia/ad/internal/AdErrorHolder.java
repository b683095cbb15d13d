package com.elvovia.ad.internal;

// The last error met while checking ads, read and cleared under its lock.
public final class AdErrorHolder {
    public final Object lock = new Object();
    public AdError lastError;
}
