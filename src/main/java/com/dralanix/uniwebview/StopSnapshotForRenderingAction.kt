/*
 * A stateless singleton action that delegates to the container's stopSnapshotForRendering when
 * invoked.
 */
package com.dralanix.uniwebview

internal object StopSnapshotForRenderingAction : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) = container.stopSnapshotForRendering()
}
