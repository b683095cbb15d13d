/*
 * Callbacks for an app sheet opening, or failing with an error code.
 */
package io.tormera.sdk;

public interface AppSheetListener {

    void onPageOpened();

    void onOpenFailed(AppSheetError errorCode);
}
