package io.tormera.sdk;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface AdStorage extends Dismissable {

    Object insertReward(Reward reward, Continuation<? super Unit> continuation);

    Object getAllAdRewards(Continuation<? super List<Reward>> continuation);

    Object getRewards(boolean notClaimed, Continuation<? super List<Reward>> continuation);

    Object deleteReward(Reward reward, Continuation<? super Unit> continuation);
}
