/*
 * Exposes a load state and shows reward data on an activity, reporting to a listener.
 */
package io.tormera.sdk;

import android.app.Activity;

public interface AppSheet {
    LoadState getState();

    void show(RewardData rewardData, Activity activity, AppSheetListener listener);
}
