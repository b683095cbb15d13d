/*
 * Lets a caller choose, through execute, whether a coroutine scope gets cancelled.
 */
package io.oblatec.sdk.state

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

enum class CancellationOption {
    Cancel {
        override fun execute(scope: CoroutineScope?, message: String?) {
            // A null message falls back to the constant's name.
            scope?.cancel(message ?: name)
        }
    },
    DoNotCancel;

    open fun execute(scope: CoroutineScope? = null, message: String? = null) {

    }
}
