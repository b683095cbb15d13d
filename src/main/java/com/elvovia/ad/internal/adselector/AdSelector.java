/*
 * Picks an ad for a load request, hands it to the ad context to load, and reports the outcome to
 * an AdSelectionListener. selectAd builds one candidate per ad in the current ad list snapshot.
 * When the win ad check is on, it passes them to the ad checker on a worker thread, and the
 * returned win ad list comes back through postSelectFromWinAdList. Otherwise it filters the
 * candidates locally and draws one by weight. Both paths end in loadSelectedAd or postFailure,
 * which post every listener call to the main-looper handler. A NO_AD failure may also queue a
 * refresh task, guarded by the shared selection state lock.
 */
package com.elvovia.ad.internal.adselector;

import android.os.Handler;
import android.os.Looper;

import com.elvovia.ad.FiveAdErrorCode;
import com.elvovia.ad.ShowInformationType;
import com.elvovia.ad.internal.AdCandidate;
import com.elvovia.ad.internal.AdCheckTask;
import com.elvovia.ad.internal.AdChecker;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.AdErrorHolder;
import com.elvovia.ad.internal.AdList;
import com.elvovia.ad.internal.AdSelectionState;
import com.elvovia.ad.internal.AdValidator;
import com.elvovia.ad.internal.CachedAd;
import com.elvovia.ad.internal.RefreshTask;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdKey;
import com.elvovia.ad.internal.ad.AdWeight;
import com.elvovia.ad.internal.ad.format_config.AdFormatConfig;
import com.elvovia.ad.internal.ad_check.AdCheckFailureCallback;
import com.elvovia.ad.internal.ad_check.AdCheckListCallback;
import com.elvovia.ad.internal.ad_check.AdCheckResult;
import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.context.AdApiType;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.context.AdContextConfig;
import com.elvovia.ad.internal.context.AdLoadInfo;
import com.elvovia.ad.internal.context.AdRequestContext;
import com.elvovia.ad.internal.context.AdRequestInfo;
import com.elvovia.ad.internal.context.AdSelectionInput;
import com.elvovia.ad.internal.context.TimeoutScheduler;
import com.elvovia.ad.internal.media_config.MediaConfig;
import com.elvovia.ad.internal.soundstate.SoundState;
import com.elvovia.ad.internal.storage.AdStorage;
import com.elvovia.ad.internal.util.AdResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AdSelector {

    public final AdContext contextHolder;
    public final AdContextConfig configProvider;
    public final AdChecker adChecker;
    public final AdSelectionContext selectionContext;
    public final AdSelectionState selectionState;
    public final TimeoutScheduler timeoutScheduler;
    /**
     * Main-looper handler through which every listener callback in this class is delivered.
     */
    public final Handler handler;

    public AdSelector(
            AdContext context,
            AdContextConfig configProvider,
            AdChecker adChecker,
            AdSelectionContext selectionContext,
            AdSelectionState adSelectionState,
            TimeoutScheduler timeoutScheduler
    ) {
        this.contextHolder = context;
        this.configProvider = configProvider;
        this.adChecker = adChecker;
        this.selectionContext = selectionContext;
        this.selectionState = adSelectionState;
        this.timeoutScheduler = timeoutScheduler;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Defers notifyFailure to the main thread, so selectAd and selectFromWinAdList never call the
     * listener synchronously.
     */
    public void postFailure(
            final AdError adError,
            final AdSelectionListener adSelectionListener
    ) {
        this.handler.post(() -> notifyFailure(adError, adSelectionListener));
    }

    public void notifyFailure(
            final AdError adError,
            final AdSelectionListener adSelectionListener
    ) {
        final AdSelectionState state = this.selectionState;
        // On NO_AD, start a refresh task unless one was already requested
        // or the last update is more recent than the refresh interval.
        if (adError.getFiveAdErrorCode() == FiveAdErrorCode.NO_AD) {
            long currentTimeMillis = System.currentTimeMillis();
            boolean shouldRefresh;
            // refreshRequested is tested and set under one lock, so concurrent NO_AD failures
            // enqueue at most one refresh. This class never clears the flag.
            synchronized (state.lock) {
                CacheEntry cacheEntry = state.cacheEntry;
                MediaConfig mediaConfig = cacheEntry.mediaConfig;
                // Without a media config the interval defaults to 1,800,000 ms (30 minutes). For
                // example, an entry updated 10 minutes ago blocks the refresh, while one updated
                // 40 minutes ago allows it.
                long refreshIntervalMillis = mediaConfig != null ? mediaConfig.minRefreshIntervalMillis : 1800000L;
                if (state.refreshRequested || currentTimeMillis - cacheEntry.updatedAtMillis < refreshIntervalMillis) {
                    shouldRefresh = false;
                } else {
                    state.refreshRequested = true;
                    shouldRefresh = true;
                }
            }
            if (shouldRefresh) {
                // Enqueued outside the lock; the task receives the shared state object itself.
                state.taskQueue.enqueue(
                        new RefreshTask(
                                state.context,
                                state.environment,
                                state.httpClient,
                                state.storage,
                                state.errorReporter,
                                state.logger,
                                4,
                                state
                        )
                );
            }
        }
        // The listener is notified in every case, after the refresh decision and whether or not a
        // refresh was queued.
        adSelectionListener.onFailureToSelectAd(adError);
    }

    /**
     * Tries the win ads in list order and loads the first one that resolves to an ad with load
     * info, returning at once. Each failed entry overwrites lastError, so only the last entry's
     * error is reported. A null or empty list reports WIN_AD_LIST_EMPTY.
     */
    public void selectFromWinAdList(
            List winAdList,
            AdSelectionInput input,
            AdSelectionListener adSelectionListener
    ) {
        // Error of the last failed ad.
        AdError lastError = null;
        for (AdCheckResult winAd : winAdList == null ? Collections.<AdCheckResult>emptyList() : (List<AdCheckResult>) winAdList) {
            final AdResult candidate;

            // Any ordinal other than 0 or 1 throws, which aborts the remaining entries.
            switch (ShowInformationType.ordinalOf(winAd.showInformationType)) {
                case 1: {
                    // Cached win ad: look it up among the selection candidates.
                    final String cachedAdId = winAd.cachedAdId;
                    AdCandidate cached = null;
                    // Linear search by ad id. The first matching candidate wins, so a duplicate id
                    // resolves to the earlier candidate.
                    for (AdCandidate adCandidate : (List<AdCandidate>) input.candidates) {
                        if (cachedAdId.equals(adCandidate.cachedAd.ad.adId)) {
                            cached = adCandidate;
                            break;
                        }
                    }

                    if (cached == null) {
                        candidate = new AdResult(
                                false,
                                new AdError(AdErrorCode.AD_CHECK_ERROR_LAST_CACHED_WIN_AD_NOT_FOUND,
                                        null, null, null),
                                null
                        );
                    } else if ( !cached.isLoadable) {
                        candidate = new AdResult(
                                false,
                                new AdError(AdErrorCode.AD_CHECK_ERROR_SELECTED_CACHED_AD_CANNOT_BE_LOADED,
                                        null, null, null),
                                null
                        );
                    } else {
                        candidate = new AdResult(true, null, cached.cachedAd.ad);
                    }
                    break;
                }
                case 0: {
                    // Fresh win ad: it must be valid and support the requested API type.
                    final Ad ad = winAd.ad;
                    final String slotId = input.requestContext.requestInfo.slotId;
                    final AdApiType apiType = input.apiType;
                    boolean isLoadable = false;
                    // Validity is checked against input.timestampMillis, the instant the
                    // candidates were built, not the current time.
                    if (AdValidator.isValid(ad, input.timestampMillis)) {
                        final AdFormatConfig formatConfig = Ad.findFormatConfig(ad, slotId);
                        if (formatConfig != null) {
                            int ordinal = apiType.ordinal();
                            // Ordinals 0 and 1 need a primary config, and 2 and 3 need a secondary
                            // config; any other ordinal is never loadable. For example, ordinal 2
                            // with a null secondaryConfig gives false.
                            isLoadable = ordinal != 0 && ordinal != 1
                                    ? (ordinal == 2 || ordinal == 3) && formatConfig.secondaryConfig != null
                                    : formatConfig.primaryConfig != null;
                        }
                    }
                    if (isLoadable) {
                        candidate = new AdResult(true, null, winAd.ad);
                    } else {
                        candidate = new AdResult(
                                false,
                                new AdError(AdErrorCode.AD_CHECK_ERROR_LAST_FRESH_WIN_AD_NOT_LOADABLE,
                                        null, null, null),
                                null
                        );
                    }
                    break;
                }
                default: {
                    throw new RuntimeException("Unknown ShowInformationType!");
                }
            }

            if (candidate.isSuccess) {
                // A null load info does not end the loop. It records the EXCEED_NUM_MAX_LOAD
                // error, even for a fresh win ad, and the next entry is tried.
                final /* @Nullable */ AdLoadInfo adLoadInfo = configProvider.getLoadInfo((Ad) candidate.value);
                if (adLoadInfo != null) {
                    AdSelector.this.loadSelectedAd(adLoadInfo, input, adSelectionListener);
                    return;
                } else {
                    lastError = new AdError(AdErrorCode.AD_CHECK_ERROR_LAST_CACHED_WIN_AD_EXCEED_NUM_MAX_LOAD,
                            null, null, null);
                }
            } else {
                lastError = candidate.error;
            }
        }

        if (lastError != null) {
            AdSelector.this.postFailure(lastError, adSelectionListener);
        } else {
            AdSelector.this.postFailure(
                    new AdError(
                        AdErrorCode.AD_CHECK_ERROR_WIN_AD_LIST_EMPTY,
                        null,
                        null,
                        null
                    ),
                    adSelectionListener
            );
        }
    }

    /**
     * Called from the ad checker's worker thread; posting moves win ad selection onto the main
     * thread. A null list is handled as empty.
     */
    public void postSelectFromWinAdList(
            /* @Nullable */ final List winAdList,
            final AdSelectionInput input,
            final AdSelectionListener adSelectionListener
    ) {
        this.handler.post(
                () -> AdSelector.this.selectFromWinAdList(winAdList, input, adSelectionListener)
        );
    }

    /**
     * Posts selectAd to the main looper once the request context is available.
     */
    public void postSelectAd(
            AdApiType apiType,
            AdRequestContext requestContext,
            AdSelectionListener adSelectionListener,
            SoundState soundState
    ) {
        this.handler.post(
                () -> AdSelector.this.selectAd(
                        apiType, requestContext, adSelectionListener, soundState
                )
        );
    }

    /**
     * Native requests are rejected up front when the request config disallows the native API.
     * Otherwise every ad in the snapshot becomes a candidate, including invalid or unloadable
     * ones, because each branch filters later.
     */
    public void selectAd(
            AdApiType apiType,
            AdRequestContext requestContext,
            AdSelectionListener adSelectionListener,
            SoundState soundState
    ) {
        if (
                apiType == AdApiType.NATIVE &&
                ! requestContext.config.nativeApiAllowed
        ) {
            this.postFailure(
                    new AdError(
                            AdErrorCode.LOAD_AD_ERROR_NATIVE_API_IS_NOT_ALLOWED,
                            null,
                            null,
                            null
                    ),
                    adSelectionListener
            );
            return;
        }

        // Build the selection candidates from the current ad list.
        final long currentTimeMillis = System.currentTimeMillis();
        final AdList adList = this.contextHolder.snapshotProvider.getSnapshot().adList;
        final AdRequestInfo requestInfo = requestContext.requestInfo;
        final AdStorage storage = this.contextHolder.storage;
        final ArrayList<AdCandidate> candidates = new ArrayList<>();
        for (Ad ad : (List<Ad>) adList.ads) {
            final Long availableFrom = (Long) adList.availableFromMillisByKey.get(ad.key);
            // A missing availability time becomes 0, so the ad counts as available at any
            // timestamp.
            final long availableFromMillis = availableFrom != null ? availableFrom.longValue() : 0L;
            final String slotId = requestInfo.slotId;
            final AdKey key = ad.key;
            final Map weightsBySlot = adList.weightsBySlot;
            // Ads without a weight table for the slot get weight 1; ads missing from the table get 0.
            int weight;
            // For example, a slot table of [(A,3),(B,1)] gives A weight 3, B weight 1 and any
            // other ad 0, which the local filter later drops. The first matching key wins.
            if (weightsBySlot != null && weightsBySlot.get(slotId) != null) {
                weight = 0;
                for (AdWeight adWeight : (List<AdWeight>) weightsBySlot.get(slotId)) {
                    if (adWeight.key.equals(key)) {
                        weight = adWeight.weight;
                        break;
                    }
                }
            } else {
                weight = 1;
            }
            final CachedAd cachedAd = AdList.resolveCachedAd(ad, storage);
            boolean isLoadable = false;
            // isLoadable uses the same API-type rule as the fresh win ad check, evaluated at the
            // current time. The local filter below does not read it and repeats its own checks.
            if (AdValidator.isValid(ad, currentTimeMillis)) {
                final AdFormatConfig formatConfig = Ad.findFormatConfig(ad, slotId);
                if (formatConfig != null) {
                    int ordinal = apiType.ordinal();
                    isLoadable = ordinal != 0 && ordinal != 1
                            ? (ordinal == 2 || ordinal == 3) && formatConfig.secondaryConfig != null
                            : formatConfig.primaryConfig != null;
                }
            }
            candidates.add(new AdCandidate(cachedAd, availableFromMillis, weight, isLoadable));
        }
        // The same currentTimeMillis becomes the input timestamp, so every later time check in
        // this selection uses one instant.
        final AdSelectionInput input = new AdSelectionInput(
                apiType,
                candidates,
                requestContext,
                soundState,
                currentTimeMillis
        );

        // If the win ad check flag is on, ask the ad checker for the win ad list
        // instead of selecting from the cached candidates.
        if (requestContext.config.winAdCheck) {
            final AdCheckListCallback onWinAdList = (winAdList) -> AdSelector.this.postSelectFromWinAdList(
                    winAdList, input, adSelectionListener
            );
            // If the 2nd-level ad check is failed, the entire ad load request fails.
            final AdCheckFailureCallback onCheckFailure = (adError) -> AdSelector.this.postFailure(adError, adSelectionListener);
            // Runs the check on a new thread. Both callbacks post back to the main handler, so
            // whichever one fires decides the outcome.
            new Thread(new AdCheckTask(this.adChecker, input, onCheckFailure, onWinAdList)).start();
        } else {
            final AdSelectionContext context = this.selectionContext;
            AdResult result = null;
            // Skip the selection with the configured suppression probability.
            if (context.random.nextDouble() < requestContext.config.suppressRate) {
                // nextDouble lies in [0,1), so a suppressRate of 0 never suppresses, 1 or above
                // always does, and 0.25 suppresses about a quarter of requests.
                result = AdResult.failure(AdErrorCode.SUPPRESSED);
            } else {
                // Retrieve a list of load-able ads with their weight.
                final List<AdCandidate> loadableCandidates = new ArrayList<>();
                for (AdCandidate candidate : candidates) {
                    final String slotId = requestInfo.slotId;
                    final Ad ad = candidate.cachedAd.ad;
                    final AdFormatConfig formatConfig = Ad.findFormatConfig(ad, slotId);
                    if (formatConfig == null) {
                        continue;
                    }
                    final int ordinal = input.apiType.ordinal();
                    // Same API-type rule as isLoadable, inverted. Expiry is strict, so an ad whose
                    // expiresAtMillis equals the timestamp is kept.
                    if ((ordinal != 0 && ordinal != 1
                            ? ordinal != 2 && ordinal != 3 || formatConfig.secondaryConfig == null
                            : formatConfig.primaryConfig == null) || ad.expiresAtMillis < input.timestampMillis) {
                        continue;
                    }
                    final List excludedSlotIds = ad.excludedSlotIds;
                    if (excludedSlotIds != null && excludedSlotIds.contains(slotId)) {
                        continue;
                    }
                    final List allowedSlotIds = ad.allowedSlotIds;
                    // A non-null allowed list must contain the slot. A weight of 0 or less, such
                    // as an ad missing from the slot weight table, is dropped here.
                    if (allowedSlotIds != null && !allowedSlotIds.contains(slotId) || candidate.weight <= 0) {
                        continue;
                    }
                    final int cacheStatus = candidate.cachedAd.cacheStatus;
                    // Only cache statuses 3 and 4 qualify, and the ad must already be available at
                    // the timestamp.
                    if (cacheStatus != 4 && cacheStatus != 3 || candidate.availableFromMillis > input.timestampMillis) {
                        continue;
                    }
                    loadableCandidates.add(candidate);
                }

                // Weighted random choice.
                while (result == null && !loadableCandidates.isEmpty()) {
                    // Recomputed each round, because a candidate without load info is removed and
                    // the rest are drawn again.
                    double[] cumulativeWeight = new double[loadableCandidates.size()];
                    int i = 0;
                    double totalWeight = 0;

                    for (AdCandidate candidate : loadableCandidates) {
                        // Stores each candidate's starting offset, not its end: weights [3,1] give
                        // [0,3] and a total of 4.
                        cumulativeWeight[i] = totalWeight;
                        totalWeight += candidate.weight;
                        i++;
                    }

                    // The dice lands in [0,total). With [0,3] and a total of 4, a value of 2.5
                    // stops at index 0 because 0 ≤ 2.5 < 3. A value of 3.5 passes index 0 and
                    // stops at the last index, which takes every value above the last start.
                    double dice = context.random.nextDouble() * totalWeight;
                    i = 0;
                    while (i < cumulativeWeight.length - 1 &&
                            !(cumulativeWeight[i] <= dice &&
                                    dice < cumulativeWeight[i + 1])) {
                        i++;
                    }

                    // Removing the pick bounds the loop: each round either succeeds or shrinks the
                    // list by one.
                    AdCandidate select = loadableCandidates.remove(i);
                    final AdLoadInfo loadInfo = context.contextConfig.getLoadInfo(select.cachedAd.ad);
                    if (loadInfo != null) {
                        result = new AdResult(true, null, loadInfo);
                    }
                }

                if (result == null) {
                    // The stored error is read and cleared under its lock, so it is reported by at
                    // most one selection. When none is stored, NO_CACHED_AD is used instead.
                    final AdErrorHolder errorHolder = context.errorHolder;
                    AdError error;
                    synchronized (errorHolder.lock) {
                        error = errorHolder.lastError;
                        errorHolder.lastError = null;
                    }
                    result = new AdResult(
                            false,
                            error != null ? error : new AdError(AdErrorCode.NO_CACHED_AD, null, null, null),
                            null
                    );
                }
            }

            if (result.isSuccess) {
                AdSelector.this.loadSelectedAd(
                        (AdLoadInfo) result.value,
                        input,
                        adSelectionListener
                );
            } else {
                AdSelector.this.postFailure(
                        result.error,
                        adSelectionListener
                );
            }
        }
    }

    /**
     * Fetches the request context with a 10,000 ms limit. Success posts selectAd, and any reported
     * error is posted to the listener as a failure.
     */
    public void selectAdWithTimeout(
            AdRequestInfo requestInfo,
            AdApiType apiType,
            SoundState soundState,
            AdSelectionListener adSelectionListener
    ) {
        this.timeoutScheduler.fetchRequestContext(
                requestInfo,
                // On success, select an ad for the request context.
                requestContext -> this.postSelectAd(
                        apiType,
                        requestContext,
                        adSelectionListener,
                        soundState
                ),
                SELECT_AD_TIMEOUT_MILLIS,
                // Otherwise, fail the operation.
                adError -> postFailure(adError, adSelectionListener)
        );
    }

    /**
     * Delegates loading to the ad context. Both the result and the error are posted to the main
     * handler, so the listener is called on the main thread even if loadAd calls back on another
     * thread.
     */
    public void loadSelectedAd(
            final AdLoadInfo loadInfo,
            final AdSelectionInput input,
            final AdSelectionListener adSelectionListener
    ) {
        this.contextHolder.loadAd(
                loadInfo,
                null,
                input.requestContext,
                input.apiType,
                (result) -> {
                    AdSelector.this.handler.post(
                            () -> adSelectionListener.onAdSuccessfullySelected(result)
                    );
                },
                (error) -> AdSelector.this.handler.post(
                        () -> adSelectionListener.onFailureToSelectAd(error)
                )
        );
    }

    static {
        AdSelector.class.toString();
    }

    /**
     * Time limit passed to fetchRequestContext by selectAdWithTimeout.
     */
    private static final long SELECT_AD_TIMEOUT_MILLIS = 10000;
}
