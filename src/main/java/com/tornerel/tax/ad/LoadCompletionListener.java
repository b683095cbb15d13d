/*
 * Merges the results of two ad loads that share counters, success flags and error references, and
 * notifies the loader's listener once, after both have finished. The first two onComplete calls
 * push the shared counter to 2, and only the call that reaches 2 reports.
 */
package com.tornerel.tax.ad;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class LoadCompletionListener implements AdLoader.AdLoadListener {

  public final AdLoader loader;
  public final AtomicInteger completedCount;
  public final AtomicBoolean firstSucceeded;
  public final AtomicBoolean secondSucceeded;
  public final AtomicReference<AdError2> firstResult;
  public final AtomicReference<AdError2> secondResult;

  public LoadCompletionListener(AdLoader loader, AtomicInteger completedCount, AtomicBoolean firstSucceeded, AtomicBoolean secondSucceeded, AtomicReference<AdError2> firstResult, AtomicReference<AdError2> secondResult) {
    this.loader = loader;
    this.completedCount = completedCount;
    this.firstSucceeded = firstSucceeded;
    this.secondSucceeded = secondSucceeded;
    this.firstResult = firstResult;
    this.secondResult = secondResult;
  }

  @Override
  public void onComplete() {
    // Only the call that makes the count exactly 2 goes on; earlier and later calls return.
    if (completedCount.incrementAndGet() != 2) {
      return;
    }

    boolean bothSucceeded = firstSucceeded.get() && secondSucceeded.get();

    if (bothSucceeded) {
      if (loader.listener != null) {
        loader.listener.onAdLoaded(true);
      }
    } else {
      if (loader.listener != null) {
        // On failure the first load's error is reported when its code is not SUCCESS, otherwise
        // the second's; firstResult must be set before this point.
        if (firstResult.get().getCode() != AdError2.SUCCESS.getCode()) {
          loader.listener.onAdLoadFailed(firstResult.get());
        } else {
          loader.listener.onAdLoadFailed(secondResult.get());
        }
      }
    }
  }
}
