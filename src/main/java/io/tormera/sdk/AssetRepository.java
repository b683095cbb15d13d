package io.tormera.sdk;

import java.io.IOException;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface AssetRepository {
    Object deleteAsset(String str, Continuation<? super Unit> continuation);

    Object saveAssetStream(String str, InputStream inputStream, String str2, Continuation<? super AssetInfo> continuation) throws IOException;

    Object saveAsset(String str, String str2, Continuation<? super AssetInfo> continuation);
}
