/*
 * Receives ad selection outcomes: either the loaded ad context or the AdError that ended
 * selection.
 */
package com.elvovia.ad.internal.adselector;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.context.LoadedAdContext;

public interface AdSelectionListener {
    void onAdSuccessfullySelected(LoadedAdContext adContext);
    void onFailureToSelectAd(AdError adError);
}
