package io.tormera.sdk;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface RewardManager extends Dismissable, ActionScheduler {
    void claimReward(TrackingEvent trackingEvent, ShowableAd showableAd, NetworkState networkState);

    void claimRewardFor(
            TrackingEvent trackingEvent,
            AdInfo adInfo,
            Advertising advertising,
            String originalPlacementName,
            NetworkState networkState
    );

    Object getAllRewards(Continuation<? super List<AdvertisingEvent>> continuation);

    void deleteRewards(List<String> claimedIds);

    final class RewardManagerDefaults {

        public static void claimReward(
                RewardManager manager,
                TrackingEvent trackingEvent,
                ShowableAd showableAd,
                NetworkState networkState,
                int ignored,
                Object marker
        ) {
            networkState = null;
            manager.claimReward(trackingEvent, showableAd, networkState);
        }
    }
}
