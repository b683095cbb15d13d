/*
 * Action that hands a stored Rect to the container's snapshotForNext.
 */
package com.dralanix.uniwebview

import android.graphics.Rect

class SnapshotForNextAction(private val rect: Rect): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.snapshotForNext(rect)
    }
}
