/*
 * Sends ad-related HTTP requests through the shared TaskExecutor scheduler and keeps requests that
 * cannot go out yet, or that must be retried, in a static map keyed by request id. Requests come
 * in through executeRequest (scheduled) or executeSync (dispatched directly), and isBlocked parks
 * them when the manager is not initialized or sending is disabled. A refresh task, queued from the
 * constructor with a one-minute delay, snapshots the map and resends the requests that may retry.
 * Response callbacks record each outcome with the request's tracker, then either end the request
 * or count a retry and store it again. Every read or write of activeRequests happens under lock.
 */
package p.haeg.adapterinfo;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.appharbr.sdk.engine.AppHarbr;
import com.google.android.gms.security.ProviderInstaller;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;

public class AdRequestManager {
	/**
	 * Created lazily by getInstance with double-checked locking on the class.
	 */
	public static AdRequestManager instance;
	/**
	 * Gates isBlocked; it is set by the constructor and set again once the security provider has
	 * installed.
	 */
	public final AtomicBoolean initialized = new AtomicBoolean(false);

	/**
	 * Guards activeRequests, which is static and so shared by every instance; putting the same id
	 * twice replaces the earlier entry.
	 */
	public static final Object lock = new Object();
	public static final Map<UUID, AdRequest<?>> activeRequests = new HashMap<>();
	// Retries the stored requests, each one 250 ms after the previous
	public final PeriodicTask refreshTask = new PeriodicTask(() -> {
		Map<UUID, AdRequest<?>> copyOfActiveRequests = new HashMap<>();
		// The lock is held only long enough to take a snapshot, so callbacks from sendRequest can
		// call addRequest or cancelRequest on the live map while this loop runs.
		synchronized (lock) {
			if (activeRequests.isEmpty()) {
				return;
			} else {
				copyOfActiveRequests = new HashMap<>(activeRequests); // copy it before modifying
			}
		}

		// With the feature flag off the pass is skipped, but stored requests stay in the map for a
		// later run.
		if (!StringUtils.isFeatureEnabled(AppHarbr.getContext(), SdkFlags.INSTANCE.getFlag())) {
			return;
		}

		// Only requests that are actually sent advance index, so skipped entries leave no gaps:
		// three sendable requests go out after 500, 750 and 1000 ms.
		int index = 0;
		for (Map.Entry<UUID, AdRequest<?>> entry : copyOfActiveRequests.entrySet()) {
			if (entry.getValue().canRetry() && canRequest(entry.getValue())) {
				// Passing false for isScheduled makes the callback close the request data and
				// release the request when it reaches a final outcome.
				sendRequest(entry.getValue(), 500 + (250 * index), TimeUnit.MILLISECONDS, false);
				index += 1;
			}
		}
	});

	public AdRequestManager() {
		initialized.set(true);
		scheduleRefresh();
	}

	public static AdRequestManager getInstance() {
		if (instance == null) {
			synchronized (AdRequestManager.class) {
				if (instance == null) {
					instance = new AdRequestManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Calls refresh on every stored request while holding the lock, then runs the refresh task
	 * with no delay so the refreshed requests are resent.
	 */
	public void refreshAll() {
		synchronized (lock) {
			for (Map.Entry<UUID, AdRequest<?>> entry : activeRequests.entrySet()) {
				entry.getValue().refresh();
			}
		}
		TaskExecutor.getInstance().getScheduler().schedule(refreshTask, response -> {
		}, 0L, TimeUnit.MILLISECONDS, false, ThreadPriority.BACKGROUND);
	}

	public final void initSecurityProvider(Context context) {
		// The TLSv1.2 context that is looked up is discarded, and a missing algorithm is ignored.
		try {
			SSLContext.getInstance("TLSv1.2");
		} catch (NoSuchAlgorithmException e) {
		}
		ProviderInstaller.installIfNeededAsync(context.getApplicationContext(), new ProviderInstaller.ProviderInstallListener() {
			@Override
			public void onProviderInstalled() {
				// Once the provider is installed, the refresh task runs after 1 ms so that
				// requests parked before initialization go out.
				initialized.set(true);
				TaskExecutor.getInstance().getScheduler().schedule(refreshTask, null, 1L, TimeUnit.MILLISECONDS, false, ThreadPriority.BACKGROUND);
			}

			@Override
			public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {

			}
		});
	}


	/**
	 * Schedules an HttpRequest built from the request's data and params after the given delay; the
	 * callback decides from the response whether the request ends or stays stored for a retry.
	 */
	public <T> void sendRequest(AdRequest<T> adRequest, long delayMs, TimeUnit delayTimeUnit, boolean isScheduled) {
		RequestData requestData = adRequest.getRequestData();
		TaskExecutor.getInstance().getScheduler().
				schedule(new HttpRequest<>(requestData, adRequest.getParams()), response -> {
					if (response != null) {
						if (response.isError()) {
							// On an error response the request is dropped from the map, and
							// cancelRequest releases it if it was stored.
							cancelRequest(adRequest.getId());
							requestData.getAdTracker().track(response.getMessage() ,requestData.getRequestId(), response.getHeaders());
							if (!isScheduled) {
								requestData.close();
								adRequest.release();
							}
						} else {
							requestData.getAdTracker().track(requestData.getRequestId(), response.getStatusCode(), response.getMessage());
							// A retryable response, or a request that has no retries left, ends
							// the request; otherwise the retry count grows and the request is
							// stored for the next refresh pass.
							if (response.isRetryable() || !adRequest.canRetry()) {
								if (!isScheduled) {
									requestData.close();
									adRequest.release();
								}
								cancelRequest(adRequest.getId());
							} else {
								adRequest.incrementRetry();
								addRequest(adRequest);
							}
						}
					} else {
						// The count is incremented before canRetry is checked, so the last allowed
						// attempt removes the request; if retries remain it stays in the map.
						adRequest.incrementRetry();
							if (!adRequest.canRetry()) {
								cancelRequest(adRequest.getId());
							}
						requestData.getAdTracker().track(requestData.getRequestId(), 10000, "From some reason no Http Response");
						if (!isScheduled) {
							requestData.close();
							adRequest.release();
						}
					}
				}, delayMs, delayTimeUnit, isScheduled, ThreadPriority.BACKGROUND);
	}

	/**
	 * Builds the same response handling as sendRequest for immediate sending, but without
	 * cancelRequest: final outcomes always close and release, and a null response stores the
	 * request again after counting a retry.
	 */
	public final <T> Pair<HttpRequest<T>, ResponseCallback<HttpResponse<T>>> buildRequestPair(AdRequest<T> adRequest) {
		RequestData requestData = adRequest.getRequestData();
		HttpRequest<T> request = new HttpRequest<>(requestData, adRequest.getParams());
		ResponseCallback<HttpResponse<T>> responseCallback = response -> {
			if (response != null) {
				if (response.isError()) {
					requestData.getAdTracker().track(response.getMessage(), requestData.getRequestId(), response.getHeaders());
					requestData.close();
					adRequest.release();
				} else {
					requestData.getAdTracker().track(requestData.getRequestId(), response.getStatusCode(), response.getMessage());
					if (response.isRetryable() || !adRequest.canRetry()) {
						requestData.close();
						adRequest.release();
					} else {
						adRequest.incrementRetry();
						addRequest(adRequest);
					}
				}
			} else {
				adRequest.incrementRetry();
				addRequest(adRequest);
				requestData.getAdTracker().track(requestData.getRequestId(), 10000, "From some reason no Http Response");
			}
		};
		return new Pair<>(request, responseCallback);
	}

	public final void scheduleRefresh() {
		// Queues the refresh task with a one-minute delay, the isScheduled flag set and an empty
		// callback.
		TaskExecutor.getInstance().getScheduler().schedule(refreshTask,
				response -> {
				},
				1L,
				TimeUnit.MINUTES,
				true,
				ThreadPriority.BACKGROUND
		);
	}

	public <T> void executeRequest(AdRequest<T> adRequest) {
		// A blocked request has already been stored by isBlocked, so nothing is sent here.
		if (isBlocked(adRequest)) return;
		try {
			Pair<HttpRequest<T>, ResponseCallback<HttpResponse<T>>> requestPair = buildRequestPair(adRequest);
			TaskExecutor.getInstance().getScheduler().
					execute(requestPair.first, requestPair.second, ThreadPriority.BACKGROUND);
		} catch (Exception exception) {
			Logger.log(exception);
			CrashReporter.INSTANCE.report(exception, "saved_exception", ReportType.SDK_EXCEPTION, "exception", null);
		}
	}

	// Stores the request for a later retry when it cannot be sent now
	public final <T> boolean isBlocked(AdRequest<T> adRequest) {
		// Initialization is checked before the disabled flags; either failure parks the request
		// (if it is storable) and returns true.
		if (!initialized.get()) {
			addRequest(adRequest);
			return true;
		}

		if (!canRequest(adRequest)) {
			addRequest(adRequest);
			return true;
		}
		return false;
	}

	/**
	 * Unlike executeRequest, exceptions from building or dispatching propagate to the caller.
	 */
	public <T> void executeSync(AdRequest<T> adRequest) throws Exception {
		if (isBlocked(adRequest)) return;
		Pair<HttpRequest<T>, ResponseCallback<HttpResponse<T>>> requestPair = buildRequestPair(adRequest);
		RequestDispatcher.dispatch(requestPair.first, requestPair.second);
	}

	public final <T> void addRequest(AdRequest<T> adRequest) {
		synchronized (lock) {
			// Requests that are not storable are dropped without notice.
			if (adRequest.isStorable()) {
				activeRequests.put(adRequest.getId(), adRequest);
			}
		}
	}

	public final void cancelRequest(UUID id) {
		// A null or unknown id does nothing; a stored request is released before it is removed.
		if (id != null) {
			synchronized (lock) {
				if (activeRequests.containsKey(id)) {
					activeRequests.get(id).release();
					activeRequests.remove(id);
				}
			}
		}
	}

	public final <T> boolean canRequest(AdRequest<T> adRequest) {
		// The global disabled switch overrides the request's own enabled flag.
		if (SdkSettings.INSTANCE.getDisabled().get()) {
			return false;
		} else {
			return adRequest.isEnabled();
		}
	}
}
