/*
 * Error state for failed SDK initialization that defaults to DoNotCancel and hands its message to
 * the cancellation option.
 */
package io.oblatec.internal.state

import io.oblatec.sdk.state.CancellationOption
import io.oblatec.internal.logging.Logger
import kotlinx.coroutines.CoroutineScope

/**
 * Defaults give code 1000 and a fixed message; each argument goes unchanged to BaseState.
 */
class InternalServerError(message: String = "Exception during SDK initialization, internal server error",
                          code: Int = 1000,
                          parameters: Map<String, Any> = mapOf(),
                          onCancellation: CancellationOption = CancellationOption.DoNotCancel) : BaseState(message = message,
    code = code,
    parameters = parameters,
    onCancellation = onCancellation
) {

    override fun cancel(scope: CoroutineScope) {
        Logger.d("InternalServerError cancel")
        // Unlike BaseState.cancel, which passes only the scope, this passes the message too.
        onCancellation.execute(scope, message)
    }
}
