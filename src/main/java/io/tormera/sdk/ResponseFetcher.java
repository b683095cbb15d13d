package io.tormera.sdk;

import kotlin.coroutines.Continuation;

public interface ResponseFetcher {
    Object fetchResponse(AdAsset adAsset, Continuation<? super AdLoadResult> continuation);
}
