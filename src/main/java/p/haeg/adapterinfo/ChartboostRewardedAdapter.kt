/*
 * Supplies the Chartboost rewarded network's value according to the mediation SDK in use. AdMob,
 * GAM, AdMost and Gravite get a payload built from the ad object and the rewarded config's md, MAX
 * also records bidding state first, and any other SDK gets the raw ad object.
 */
package p.haeg.adapterinfo

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class ChartboostRewardedAdapter(override val adNetworkParams: AdNetworkParams) :
    BaseAdNetwork() {

    override fun getUnusedConfig(): Nothing? = null

    override fun createHandler(): AdHandler {
        return ChartboostRewardedHandlerFactory().create(adNetworkParams)
    }

    /**
     * Returns null when the registry has no config for this pair or one of another type, because
     * of the safe cast.
     */
    fun getRewardedConfig(): ChartboostRewardedConfig? {
        return AdapterRegistry.getInstance().getConfig(
            AdSdk.CHARTBOOST,
            AdFormat.REWARDED
        ) as? ChartboostRewardedConfig
    }

    fun resolveMaxValue(): Any? {
        val biddingToken = BiddingTokenProvider.getToken(adNetworkParams.getAdObject())

        // Both branches write both fields, so bidding state from an earlier call is always
        // overwritten.
        if (biddingToken != null) {
            adNetworkParams.setBidding(true)
            adNetworkParams.setBiddingToken(biddingToken)
        } else {
            adNetworkParams.setBidding(false)
            adNetworkParams.setBiddingToken(null)
        }

        return NetworkPayloadBuilder.build(adNetworkParams.getAdObject(), getRewardedConfig()?.getDetails()?.md)
    }

    override fun resolveValue(): Any? {
        return when (adNetworkParams.getMediationParams().getMediationSdk()) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                NetworkPayloadBuilder.build(adNetworkParams.getAdObject(), getRewardedConfig()?.getDetails()?.md)
            }

            AdSdk.MAX -> resolveMaxValue()
            else -> adNetworkParams.getAdObject()
        }
    }
}
