/*
 * Turns a reward check into a call on the activity's reward listener. onAdReward fires only when
 * the response parses as JSON with is_valid true. Empty text, invalid JSON, a false flag and
 * onFailure all lead to onAdRewardFailed.
 */
package com.tornerel.tax.ad;

import android.text.TextUtils;

import com.tornerel.tax.ui.TaxVideoListActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardVerifier implements RewardCallback {
    public final TaxVideoListActivity activity;

    public RewardVerifier(TaxVideoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject result = new JSONObject(response);
                // optBoolean returns false when is_valid is missing, so a response of {} counts as
                // a failed reward.
                boolean isOk = result.optBoolean("is_valid");
                if (isOk) {
                    activity.rewardListener.onAdReward();
                } else {
                    activity.rewardListener.onAdRewardFailed();
                }
            } catch (JSONException e) {
                activity.rewardListener.onAdRewardFailed();
                e.printStackTrace();
            }
        } else {
            activity.rewardListener.onAdRewardFailed();
        }
    }

    @Override
    public void onFailure() {
        activity.rewardListener.onAdRewardFailed();
    }
}
