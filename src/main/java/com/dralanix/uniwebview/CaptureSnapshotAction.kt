/*
 * Action that asks a container to capture a snapshot under the stored name.
 */
package com.dralanix.uniwebview

class CaptureSnapshotAction(private val name: String): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.captureSnapshot(name)
    }
}
