package com.elvovia.ad.internal.adselector;

import com.elvovia.ad.internal.AdErrorHolder;
import com.elvovia.ad.internal.context.AdContextConfig;

import java.util.Random;

// Components that AdSelector uses when picking the next cached ad.
public final class AdSelectionContext {
    // Provides the load info for a selected ad.
    public final AdContextConfig contextConfig;
    // Used for the suppression check and the weighted random choice.
    public final Random random;
    // Holds the last error, which is reported when no cached ad can be selected.
    public final AdErrorHolder errorHolder;

    public AdSelectionContext(
            AdContextConfig contextProvider,
            Random random,
            AdErrorHolder errorHolder
    ) {
        this.contextConfig = contextProvider;
        this.random = random;
        this.errorHolder = errorHolder;
    }
}
