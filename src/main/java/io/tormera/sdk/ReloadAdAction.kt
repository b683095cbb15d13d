package io.tormera.sdk

class ReloadAdAction(private val adViewModel: AdViewModel) : () -> Unit {

    override operator fun invoke() {
        adViewModel.handleCloseRequest()
    }
}
