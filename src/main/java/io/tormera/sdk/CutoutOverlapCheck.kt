package io.tormera.sdk

import android.graphics.Rect

class CutoutOverlapCheck(private val overlapChecker: FullscreenUiManager) :
    (Rect, Rect) -> Boolean {

    override fun invoke(cutout: Rect, view: Rect) = cutout.run {

            // Left
            overlapChecker.overlaps(left, view.left, view.right) && overlapChecker.overlaps(
                top,
                view.top,
                view.bottom
            ) ||

                    overlapChecker.overlaps(left, view.left, view.right) && overlapChecker.overlaps(
                        bottom,
                        view.top,
                        view.bottom
                    ) ||

                    // Right
                    overlapChecker.overlaps(right, view.left, view.right) && overlapChecker.overlaps(
                        top,
                        view.top,
                        view.bottom
                    ) ||

                    overlapChecker.overlaps(right, view.left, view.right) && overlapChecker.overlaps(
                        bottom,
                        view.top,
                        view.bottom
                    )
        }
}
