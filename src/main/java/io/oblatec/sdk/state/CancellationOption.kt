package io.oblatec.sdk.state

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

enum class CancellationOption {
    Cancel {
        override fun execute(manager: CoroutineScope?, message: String?) {
            val message1 = message ?: name
            manager?.cancel(message1)
        }
    },
    DoNotCancel;

    open fun execute(manager: CoroutineScope? = null, message: String? = null) {

    }
}
