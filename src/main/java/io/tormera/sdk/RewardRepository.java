package io.tormera.sdk;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface RewardRepository {
    Object saveRewards(List<Advertising> rewards, Continuation<? super Unit> continuation);

    Object saveEvent(Reward event, Continuation<? super Unit> continuation);
}
