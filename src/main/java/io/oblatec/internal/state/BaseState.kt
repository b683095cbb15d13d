package io.oblatec.internal.state

import io.oblatec.sdk.state.CancellationOption
import io.oblatec.internal.logging.Logger
import kotlinx.coroutines.CoroutineScope

/**
 * The base state of the SDK
 */
sealed class BaseState(
    open val message: String = "",
    open val code: Int = -1,
    var parameters: Map<String, Any> = mapOf(),
    var onCancellation: CancellationOption = CancellationOption.Cancel
) {

    open fun cancel(scope: CoroutineScope) {
        Logger.d("BaseState cancel")
        onCancellation.execute(scope)
    }

    // Two exception states combine into a fresh exception state, anything else into the default non-cancelling state
    operator fun plus(other: BaseState): BaseState {
        return if (this is ExceptionState && other is ExceptionState) ExceptionState() else DoNotCancelState.DEFAULT
    }
}
