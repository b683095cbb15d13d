/*
 * Exception for failed initialisation, tagged with a Type whose constants each map to a string
 * resource that description reads through a Context.
 */
package io.tormera.sdk

import android.content.Context

class InitError(
    val type: Type,
    message: String? = null
) : Exception(message) {

    enum class Type(
        private val descriptionId: Int
    ) {
        INVALID_API_KEY(R.string.init_error_invalid_api_key),

        @Suppress("unused")
        INTERNAL_ERROR(R.string.init_error_internal_error);

        internal val nameBeautified = NameFormatter.format(this.name)

        fun description(context: Context) = context.resources.getString(descriptionId)
    }
}
