/*
 * The two error codes an app sheet listener can receive.
 */
package io.tormera.sdk;

public enum AppSheetError {
    NOT_FOUND,
    INTERNAL_ERROR
}
