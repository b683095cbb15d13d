package io.oblatec.internal.state

import io.oblatec.sdk.state.CancellationOption

/**
 * A state whose cancellation option is DoNotCancel
 */
class DoNotCancelState : BaseState(onCancellation = CancellationOption.DoNotCancel) {

    companion object {
        @JvmField
        val DEFAULT = DoNotCancelState()
    }
}
