/*
 * Passes the connected flag of each network state to the AdViewModel's app-install update.
 */
package io.tormera.sdk

class StateForwarder(private val stateListener: AdViewModel) :
    (NetworkMonitor.ConnectionState) -> Unit {

    override fun invoke(param: NetworkMonitor.ConnectionState) {
        stateListener.updateAppInstallMeta(param.connected)
    }

}
