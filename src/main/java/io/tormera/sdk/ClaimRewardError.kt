/*
 * Exception for failed reward claims, tagged with a Type that names the cause. Each Type constant
 * pairs with a string resource that description turns into readable text, plus a formatted form of
 * its name.
 */
package io.tormera.sdk

import android.content.Context

class ClaimRewardError(
    val type: Type,
    message: String? = null
) : Exception(message) {
    enum class Type(
        private val descriptionId: Int
    ) {
        NOT_INITIALIZED(R.string.claim_rewards_error_not_initialized),
        NO_UNCLAIMED_REWARDS(R.string.claim_rewards_error_no_unclaimed_rewards),
        NO_CONNECTION(R.string.claim_rewards_error_no_connection),
        AD_SHOWING(R.string.claim_rewards_error_ad_showing),

        @Suppress("unused")
        INTERNAL_ERROR(R.string.claim_rewards_error_internal_error),
        FORCE_CLOSED_BY_SYSTEM(R.string.claim_rewards_error_force_closed_by_system),
        FORCE_CLOSED_BY_APPLICATION(R.string.claim_rewards_error_force_closed_by_application);

        /**
         * Computed once for each constant when the enum is initialised, from the raw constant
         * name.
         */
        internal val nameBeautified = NameFormatter.format(this.name)

        /**
         * Looks the text up through the given Context's resources, so it follows that Context's
         * configuration.
         */
        fun description(context: Context) = context.resources.getString(descriptionId)
    }
}
