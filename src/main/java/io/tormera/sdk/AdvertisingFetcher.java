package io.tormera.sdk;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface AdvertisingFetcher {

    Object fetchAdvertising(List<Advertising> ad, Continuation<? super List<Advertising>> $completion);
}
