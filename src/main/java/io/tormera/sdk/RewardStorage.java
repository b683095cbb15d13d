package io.tormera.sdk;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface RewardStorage extends Dismissable {

    Object insertRewards(final List<Advertising> rewards, Continuation<? super Unit> continuation);

    Object updateRewards(final List<Advertising> rewards, Continuation<? super Unit> continuation);

    Object getUnclaimedRewards(Continuation<? super List<Advertising>> continuation);

    Object getClaimedRewards(Continuation<? super List<Advertising>> continuation);

    Object getPendingRewards(Continuation<? super List<Advertising>> continuation);
}
