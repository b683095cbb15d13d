package com.elvovia.ad.internal;

// An error of the ad SDK: its code, and the cause when an exception led to it.
public final class AdError {
    public final AdErrorCode code;
    public final Object message;
    public final Throwable cause;
    public final Object details;

    public AdError(AdErrorCode code, Object message, Throwable cause, Object details) {
        this.code = code;
        this.message = message;
        this.cause = cause;
        this.details = details;
    }
}
