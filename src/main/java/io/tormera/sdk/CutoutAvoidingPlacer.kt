/*
 * Computes padding that keeps a laid-out composable clear of display cutouts and reports it
 * through callback on each layout pass. It builds the view's pixel bounds, then walks
 * layoutHelper's cutout rects. For each cutout touching the current bounds, it places the cutout
 * in a 3×3 grid of screen thirds, and that cell picks the single side that gets extra padding. The
 * reported Rect is defaultPadding plus that extra, converted back with pxToDp.
 */
package io.tormera.sdk

import android.content.Context
import android.graphics.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import kotlin.math.abs

class CutoutAvoidingPlacer(
    private val callback: (Rect) -> Unit,
    private val layoutHelper: FullscreenUiManager,
    private val context: Context,
    private val defaultPadding: Rect,
) : Function1<LayoutCoordinates, Unit> {
    override fun invoke(coordinates: LayoutCoordinates) {
        // View bounds in root coordinates: position plus measured size, e.g. position (10, 40)
        // with size 200×100 gives (10, 40, 210, 140).
        val localRect = Rect(coordinates.positionInRoot().x.toInt(), coordinates.positionInRoot().y.toInt(), coordinates.positionInRoot().x.toInt() + coordinates.size.width, coordinates.positionInRoot().y.toInt() + coordinates.size.height)

        // 1. Default padding is used.
        // 2. If padding overlaps cut out, we take overlap and move it beyond cut out and add
        // default padding.
        var padding = Rect()
        val overlap = CutoutOverlapCheck(layoutHelper)
        // true when a corner of the view lies inside the cutout
        val onTheTopOrBottom = { cutout: Rect, view: Rect ->
            with(layoutHelper) { view.left.isBetween(cutout.left, cutout.right) } && with(layoutHelper) { view.top.isBetween(cutout.top, cutout.bottom) } ||
                with(layoutHelper) { view.left.isBetween(cutout.left, cutout.right) } && with(layoutHelper) { view.bottom.isBetween(cutout.top, cutout.bottom) } ||
                with(layoutHelper) { view.right.isBetween(cutout.left, cutout.right) } && with(layoutHelper) { view.top.isBetween(cutout.top, cutout.bottom) } ||
                with(layoutHelper) { view.right.isBetween(cutout.left, cutout.right) } && with(layoutHelper) { view.bottom.isBetween(cutout.top, cutout.bottom) }
        }
        // paddedRect is rebuilt after each cutout, so each later cutout is tested against bounds
        // already shifted by earlier padding.
        var paddedRect = Rect(localRect)
        val screenSize = DeviceInfo.collector.getScreenSize(context)
        for (cutout in layoutHelper.boundingRects) {
            // A cutout that neither overlaps the rect nor contains one of its corners leaves
            // padding unchanged.
            if (!(overlap(cutout, paddedRect) || onTheTopOrBottom(cutout, paddedRect))) {
                continue
            }

            val w = screenSize.first
            val h = screenSize.second
            // A cutout counts as an outer column only when both of its edges lie in that third;
            // e.g. width 1080 gives 360 and 720, so 500..580 and 300..400 are both column 2. Rows
            // use height the same way.
            val oThird = w / 3
            val tThird = w * 2 / 3
            val cutoutColumn =
                if (cutout.left < oThird && cutout.right < oThird) {
                    1
                } else if (cutout.left > tThird && cutout.right > tThird) {
                    3
                } else {
                    2
                }

            val oThirdHeight = h / 3
            val tThirdHeight = h * 2 / 3
            val cutoutRow =
                if (cutout.top < oThirdHeight && cutout.bottom < oThirdHeight) {
                    1
                } else if (cutout.top > tThirdHeight && cutout.bottom > tThirdHeight) {
                    3
                } else {
                    2
                }

            // find yields null when no block matches; null and the middle cell (2, 2), which no
            // branch names, fall to else and add nothing.
            val cutoutPosition =
                PositionedBlock.values().find {
                    it.positionCol == cutoutColumn && it.positionRow == cutoutRow
                }

            // Move the edge facing the cutout beyond it, keeping the default padding.
            when (cutoutPosition) {
                PositionedBlock.TOP_LEFT -> {
                    // Extra padding is the dpToPx-converted default plus the gap from the rect's
                    // edge to the cutout's far edge; e.g. a left of 100 against a cutout right of
                    // 160 adds 60.
                    padding.left = with(layoutHelper) { defaultPadding.left.dpToPx() } + abs(cutout.right - paddedRect.left)
                }
                PositionedBlock.TOP_CENTER -> {
                    padding.top = with(layoutHelper) { defaultPadding.top.dpToPx() } + abs(cutout.bottom - paddedRect.top)
                }
                PositionedBlock.TOP_RIGHT -> {
                    padding.right = with(layoutHelper) { defaultPadding.right.dpToPx() } + abs(cutout.left - paddedRect.right)
                }
                PositionedBlock.CENTER_LEFT -> {
                    padding.left = with(layoutHelper) { defaultPadding.left.dpToPx() } + abs(cutout.right - paddedRect.left)
                }
                PositionedBlock.CENTER_RIGHT -> {
                    padding.right = with(layoutHelper) { defaultPadding.right.dpToPx() } + abs(cutout.left - paddedRect.right)
                }
                PositionedBlock.BOTTOM_LEFT -> {
                    padding.left = with(layoutHelper) { defaultPadding.left.dpToPx() } + abs(cutout.right - paddedRect.left)
                }
                PositionedBlock.BOTTOM_CENTER -> {
                    padding.bottom = with(layoutHelper) { defaultPadding.bottom.dpToPx() } + abs(cutout.top - paddedRect.bottom)
                }
                PositionedBlock.BOTTOM_RIGHT -> {
                    padding.right = with(layoutHelper) { defaultPadding.right.dpToPx() } + abs(cutout.left - paddedRect.right)
                }
                else -> {
                    // nothing
                }
            }
            // Built from localRect, so a side set by several cutouts keeps only the last value
            // rather than a sum.
            paddedRect =
                Rect(
                    localRect.left + padding.left,
                    localRect.top + padding.top,
                    localRect.right + padding.right,
                    localRect.bottom + padding.bottom,
                )
        }

        val adjustedResult = Rect()

        // Sides no cutout set add pxToDp of zero to their default.
        adjustedResult.left = defaultPadding.left + with(layoutHelper) { padding.left.pxToDp() }
        adjustedResult.top = defaultPadding.top + with(layoutHelper) { padding.top.pxToDp() }

        adjustedResult.right = defaultPadding.right + with(layoutHelper) { padding.right.pxToDp() }
        adjustedResult.bottom = defaultPadding.bottom + with(layoutHelper) { padding.bottom.pxToDp() }

        callback(adjustedResult)
    }
}
