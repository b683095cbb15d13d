package io.tormera.sdk;

import android.app.Activity;

public interface AdShowController {
    LoadState getController();

    void show(RewardData rewardData, Activity activity, AdErrorListener adErrorListener);
}
