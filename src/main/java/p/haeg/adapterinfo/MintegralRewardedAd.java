/*
 * Adapts a Mintegral rewarded ad to BaseAd. It holds the ad object weakly and hands most queries
 * to two collaborators: the mediation AdController supplies the id, view, unit id, markup and
 * settings, and an AdWrapper built for the rewarded format supplies the data, JSON, metadata and
 * adapter. onAdLoaded passes the loaded object to the wrapper, and destroy tears down the base,
 * the wrapper and the mediation controller in that order.
 */
package p.haeg.adapterinfo;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class MintegralRewardedAd extends BaseAd implements AdLoadedListener {

	public final AdController mediation;
	public final AdWrapper adWrapper;

	public MintegralRewardedAd(
			Object adObject,
			List<String> event,
			AdController mediation,
			AdLoaderParams adLoaderParams,
			AdCallbacks callback
	) {
		super(event, callback);
		// A weak reference lets the ad object be garbage-collected even while this wrapper is
		// held.
		super.setAdObject(new WeakReference<>(adObject));
		this.mediation = mediation;
		this.adWrapper = new AdWrapper(adLoaderParams, mediation.getSdk(), AdFormat.REWARDED, AdObjectType.MINTEGRAL_REWARDED_OBJECT);
	}

	@Override
	public String getAdId(Object adObject) {
		// The mediation id for this SDK type is preferred, and the wrapper's id is used when that
		// id is null or empty.
		return !TextUtils.isEmpty(this.mediation.getAdId(getSdkType(), getSdk())) ? this.mediation.getAdId(getSdkType(), getSdk()) : this.adWrapper.getAdId();
	}

	@Override
	public void destroy() {
		// The base state is torn down first, then the wrapper's, then the mediation controller is
		// cleared.
		super.destroy();
		adWrapper.cleanup();
		mediation.clear();
	}

	@Override
	public String getCustomData() {
		return null;
	}

	@Override
	public AdSdk getSdk() {
		return AdSdk.MINTEGRAL;
	}

	@Override
	public void release() {
		// Unlike destroy, only the wrapper is released, and the mediation controller is left as it
		// is.
		this.adWrapper.release();

	}

	@Override
	public AdData getAdData() {
		return this.adWrapper.getAdData();
	}

	@Override
	public ViewGroup getAdContainer() {
		// Returns null when the mediation ad view is absent or is not a ViewGroup.
		return this.mediation.getAdView() instanceof ViewGroup ? (ViewGroup) this.mediation.getAdView() : null;
	}

	@Override
	public String getAdUnitId() {
		return mediation.getAdUnitId();
	}

	@Override
	public String getPlacement() {
		return null;
	}

	@Override
	public AdAdapter getAdapter() {
		return this.adWrapper;
	}

	@Override
	public AdType getAdType() {
		return AdType.REWARDED_AD_JSON;
	}

	@Override
	public String getAdJson() {
		return this.adWrapper.getAdJson();
	}

	@Override
	public String getAdMetadata() {
		return this.adWrapper.getAdMetadata();
	}

	@Override
	public String getAdMarkup() {
		return this.mediation.getAdMarkup();
	}

	@Override
	public void onAdLoaded(Object adObject) {
		// The loaded object is also held weakly, so the wrapper does not keep it alive.
		this.adWrapper.setAd(new WeakReference<>(adObject));
	}

	@Override
	public AdSettings getAdInfo() {
		return mediation.getAdInfo(AdFormat.REWARDED);
	}

	@Override
	public AdSdk getSdkType() {
		return mediation.getSdk();
	}
}
