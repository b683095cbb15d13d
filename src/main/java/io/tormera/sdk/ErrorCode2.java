package io.tormera.sdk;

public enum ErrorCode2 {
    NOT_FOUND,
    INTERNAL_ERROR
}
