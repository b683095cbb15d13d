/*
 * A suspend callable that, when invoked, marks the ad view model as interactive.
 */
package io.tormera.sdk

class SetReadyFlagAction(private val adViewModel: AdViewModel) : suspend () -> Unit {

    override suspend operator fun invoke() {
        adViewModel.isInteractive.value = true
    }
}
