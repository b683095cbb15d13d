/*
 * Declares showing one reward in an activity with a listener, plus notifications of loaded ads and
 * unclaimed rewards.
 */
package io.tormera.sdk;

import android.app.Activity;

import java.util.List;

public interface AdPresenter {

    void show(Reward reward, Activity activity, AppSheetListener listener);

    void notifyAdsLoaded(List<Advertising> list);

    void notifyUnclaimedRewards(List<Reward> list);
}
