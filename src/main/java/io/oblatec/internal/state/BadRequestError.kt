/*
 * Error state for a rejected request, read from JSON by Gson.
 */
package io.oblatec.internal.state

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson fills code from "error_code" and message from "error"; both pass to BaseState, so
 * cancellation stays Cancel.
 */
data class BadRequestError(
    @Expose
    @SerializedName("error_code")
    override val code: Int,
    @Expose
    @SerializedName("error")
    override val message: String
) : BaseState(
    message = message,
    code = code)
