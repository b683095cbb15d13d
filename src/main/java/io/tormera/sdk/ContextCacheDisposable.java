/*
 * A Compose disposable-effect result that clears Lottie's composition cache for the held context
 * when the effect is disposed. Cached compositions are therefore dropped when the effect leaves
 * composition or its keys change.
 */
package io.tormera.sdk;

import android.content.Context;

import androidx.compose.runtime.DisposableEffectResult;

import com.airbnb.lottie.LottieCompositionFactory;

public final class ContextCacheDisposable implements DisposableEffectResult {
    public final Context context;

    public ContextCacheDisposable(Context context) {
        this.context = context;
    }

    @Override
    public void dispose() {
        LottieCompositionFactory.clearCache(context);
    }
}
