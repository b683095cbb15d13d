package io.tormera.sdk;

import kotlin.coroutines.Continuation;

public interface AdFetcher {
    LocalImage getAd(String adId);
    Object fetchAd(String adId, Continuation<? super LocalImage> continuation);
}
