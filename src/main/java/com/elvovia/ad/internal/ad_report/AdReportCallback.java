/*
 * Callback through which the ad report dialog launcher reports its errors as an AdError.
 */
package com.elvovia.ad.internal.ad_report;

import com.elvovia.ad.internal.AdError;

public interface AdReportCallback {
    void onReportResult(AdError adError);
}
