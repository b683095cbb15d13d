/*
 * Function object with no arguments that forwards to the ad view model's close-request handling.
 */
package io.tormera.sdk

class CloseRequestAction(private val adViewModel: AdViewModel) : () -> Unit {

    override operator fun invoke() {
        adViewModel.handleCloseRequest()
    }
}
