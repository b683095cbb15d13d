package com.elvovia.ad.internal.adselector;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.context.AdContext2;

public interface AdSelectionListener {
    void onAdSuccessfullySelected(AdContext2 adContext2);
    void onFailureToSelectAd(AdError adError);
}
