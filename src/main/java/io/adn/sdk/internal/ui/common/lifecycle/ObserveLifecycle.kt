/*
 * Bridges the host lifecycle into Compose. An observer registered on the current lifecycle owner
 * forwards ON_RESUME and ON_PAUSE to the latest callbacks. The content is composed right after.
 */
package io.adn.sdk.internal.ui.common.lifecycle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

/** Calls [onResume] and [onPause] as the screen's lifecycle passes them, while [content] is shown. */
@Composable
fun ObserveLifecycle(
    onResume: () -> Unit,
    onPause: () -> Unit,
    content: @Composable () -> Unit,
) {
    val owner = LocalLifecycleOwner.current
    // rememberUpdatedState lets the observer, which is registered once per owner, call the newest
    // lambdas from recomposition rather than the ones captured at registration.
    val resume = rememberUpdatedState(onResume)
    val pause = rememberUpdatedState(onPause)
    DisposableEffect(owner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> resume.value()
                Lifecycle.Event.ON_PAUSE -> pause.value()
                else -> Unit
            }
        }
        owner.lifecycle.addObserver(observer)
        onDispose { owner.lifecycle.removeObserver(observer) }
    }
    content()
}
