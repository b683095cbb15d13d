package io.tormera.sdk

class StateForwarder(private val stateListener: AdViewModel) :
    (NetworkMonitor.NetworkState) -> Unit {

    override fun invoke(param: NetworkMonitor.NetworkState) {
        stateListener.updateAppInstallMeta(param.connected)
    }

}
