/*
 * Sets the given Compose Boolean state to true when invoked.
 */
package io.tormera.sdk.open.ads

import androidx.compose.runtime.MutableState

class SetStateTrueAction(private val state: MutableState<Boolean>) : Function0<Unit> {

    override fun invoke() {
        state.value = true
    }
}
