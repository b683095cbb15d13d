/*
 * Records what triggered a state change, with optional network and app-state values.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.monitor.AppStateMonitor

data class BreathState(
    val trigger: StateChangeSource,
    val connectionType: NetworkType?,
    val appState: AppStateMonitor.AppState?
)
