package io.tormera.sdk;

import android.app.Activity;

import java.util.List;

public interface AdPresenter {

    void show(Reward reward, Activity activity, AdErrorListener adErrorListener);

    void notifyAdsLoaded(List<Advertising> list);

    void notifyAdsRemoved(List<Reward> list);
}
