/*
 * Reports whether a cutout rectangle overlaps a view rectangle by testing if any of the cutout's
 * four corners lies inside both the view's horizontal and vertical ranges, using isBetween from
 * the FullscreenUiManager.
 */
package io.tormera.sdk

import android.graphics.Rect

class CutoutOverlapCheck(private val overlapChecker: FullscreenUiManager) :
    (Rect, Rect) -> Boolean {

    override fun invoke(cutout: Rect, view: Rect) = cutout.run {

            // Left
            with(overlapChecker) { left.isBetween(view.left, view.right) } && with(overlapChecker) { top.isBetween(view.top, view.bottom) } ||

                    with(overlapChecker) { left.isBetween(view.left, view.right) } && with(overlapChecker) { bottom.isBetween(view.top, view.bottom) } ||

                    // Right
                    with(overlapChecker) { right.isBetween(view.left, view.right) } && with(overlapChecker) { top.isBetween(view.top, view.bottom) } ||

                    with(overlapChecker) { right.isBetween(view.left, view.right) } && with(overlapChecker) { bottom.isBetween(view.top, view.bottom) }
        }
}
