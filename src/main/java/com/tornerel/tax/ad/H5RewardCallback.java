/*
 * Turns the outcome of a reward request into exactly one listener call on the activity. onAdReward
 * fires only when the result parses as JSON whose is_valid is true; empty text, bad JSON, a false
 * flag and an outright failure all call onAdRewardFailed.
 */
package com.tornerel.tax.ad;

import android.text.TextUtils;

import com.tornerel.tax.ui.TornerelH5Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class H5RewardCallback implements RewardCallback {
    public final TornerelH5Activity activity;

    public H5RewardCallback(TornerelH5Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onRewardResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // optBoolean gives false when is_valid is missing or cannot be read as true, so
                // such results count as failures.
                if (jsonObject.optBoolean("is_valid")){
                    activity.listener.onAdReward();
                }else{
                    activity.listener.onAdRewardFailed();
                }
            } catch (JSONException e) {
                // Unparseable text is also reported as a failure, so the listener always hears
                // back.
                activity.listener.onAdRewardFailed();
                e.printStackTrace();
            }
        } else {
            activity.listener.onAdRewardFailed();
        }
    }

    @Override
    public void onRewardFailed() {
        activity.listener.onAdRewardFailed();
    }
}
