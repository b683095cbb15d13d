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
        val localRect = Rect(coordinates.positionInRoot().x.toInt(), coordinates.positionInRoot().y.toInt(), coordinates.positionInRoot().x.toInt() + coordinates.size.width, coordinates.positionInRoot().y.toInt() + coordinates.size.height)

        // 1. Default padding is used.
        // 2. If padding overlaps cut out, we take overlap and move it beyond cut out and add
        // default padding.
        var padding = Rect()
        val overlap = CutoutOverlapCheck(layoutHelper)
        // true when a corner of the view lies inside the cutout
        val onTheTopOrBottom = { cutout: Rect, view: Rect ->
            layoutHelper.isInRange(view.left, cutout.left, cutout.right) && layoutHelper.isInRange(view.top, cutout.top, cutout.bottom) ||
                layoutHelper.isInRange(view.left, cutout.left, cutout.right) && layoutHelper.isInRange(view.bottom, cutout.top, cutout.bottom) ||
                layoutHelper.isInRange(view.right, cutout.left, cutout.right) && layoutHelper.isInRange(view.top, cutout.top, cutout.bottom) ||
                layoutHelper.isInRange(view.right, cutout.left, cutout.right) && layoutHelper.isInRange(view.bottom, cutout.top, cutout.bottom)
        }
        var paddedRect = Rect(localRect)
        val screenSize = DeviceInfo.getScreenWidthHeight(context)
        for (cutout in layoutHelper.inset) {
            if (!(overlap(cutout, paddedRect) || onTheTopOrBottom(cutout, paddedRect))) {
                continue
            }

            val w = screenSize.first
            val h = screenSize.second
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

            val cutoutPosition =
                PositionedBlock.values().find {
                    it.positionCol == cutoutColumn && it.positionRow == cutoutRow
                }

            // Move the edge facing the cutout beyond it, keeping the default padding.
            when (cutoutPosition) {
                PositionedBlock.TOP_LEFT -> {
                    padding.left = layoutHelper.dpToPx(defaultPadding.left) + abs(cutout.right - paddedRect.left)
                }
                PositionedBlock.TOP_CENTER -> {
                    padding.top = layoutHelper.dpToPx(defaultPadding.top) + abs(cutout.bottom - paddedRect.top)
                }
                PositionedBlock.TOP_RIGHT -> {
                    padding.right = layoutHelper.dpToPx(defaultPadding.right) + abs(cutout.left - paddedRect.right)
                }
                PositionedBlock.CENTER_LEFT -> {
                    padding.left = layoutHelper.dpToPx(defaultPadding.left) + abs(cutout.right - paddedRect.left)
                }
                PositionedBlock.CENTER_RIGHT -> {
                    padding.right = layoutHelper.dpToPx(defaultPadding.right) + abs(cutout.left - paddedRect.right)
                }
                PositionedBlock.BOTTOM_LEFT -> {
                    padding.left = layoutHelper.dpToPx(defaultPadding.left) + abs(cutout.right - paddedRect.left)
                }
                PositionedBlock.BOTTOM_CENTER -> {
                    padding.bottom = layoutHelper.dpToPx(defaultPadding.bottom) + abs(cutout.top - paddedRect.bottom)
                }
                PositionedBlock.BOTTOM_RIGHT -> {
                    padding.right = layoutHelper.dpToPx(defaultPadding.right) + abs(cutout.left - paddedRect.right)
                }
                else -> {
                    // nothing
                }
            }
            paddedRect =
                Rect(
                    localRect.left + padding.left,
                    localRect.top + padding.top,
                    localRect.right + padding.right,
                    localRect.bottom + padding.bottom,
                )
        }

        val adjustedResult = Rect()

        adjustedResult.left = defaultPadding.left + layoutHelper.pxToDp(padding.left)
        adjustedResult.top = defaultPadding.top + layoutHelper.pxToDp(padding.top)

        adjustedResult.right = defaultPadding.right + layoutHelper.pxToDp(padding.right)
        adjustedResult.bottom = defaultPadding.bottom + layoutHelper.pxToDp(padding.bottom)

        callback(adjustedResult)
    }
}
