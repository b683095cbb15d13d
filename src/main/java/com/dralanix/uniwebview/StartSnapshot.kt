/*
 * Asks the container to start a snapshot for rendering to the given file path.
 */
package com.dralanix.uniwebview

class StartSnapshot(private val filePath: String) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.startSnapshotForRendering(filePath)
    }
}
