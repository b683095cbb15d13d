package io.tormera.sdk

/** Where a display cutout lies on the screen, by column and row of a 3 x 3 grid (1 to 3). */
enum class PositionedBlock(val positionCol: Int, val positionRow: Int) {
    TOP_LEFT(1, 1), TOP_CENTER(2, 1), TOP_RIGHT(3, 1),
    CENTER_LEFT(1, 2), CENTER_RIGHT(3, 2),
    BOTTOM_LEFT(1, 3), BOTTOM_CENTER(2, 3), BOTTOM_RIGHT(3, 3),
}
