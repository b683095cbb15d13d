package io.tormera.sdk

internal class ReloadAdAction(private val adViewModel: AdViewModel) : () -> Unit {

    override operator fun invoke() {
        adViewModel.handleCloseRequest()
    }
}
