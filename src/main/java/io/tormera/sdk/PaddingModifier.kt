/*
 * Supplies the body a composed modifier runs, returning the incoming modifier with padding added.
 * Left and right become start and end, so in right-to-left layouts they trade sides.
 */
package io.tormera.sdk

import android.graphics.Rect
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Composed-modifier body that pads by the rect's edges, taken as dp values
class PaddingModifier(
    private val padding: Rect,
) : (Modifier, Composer, Int) -> Modifier {
    override operator fun invoke(
        modifier: Modifier,
        composer: Composer,
        changed: Int,
    ): Modifier {
        // This start must stay paired with the end call below so the composer's groups stay
        // balanced.
        composer.startReplaceableGroup(993861164)
        val padded =
            modifier
                .padding(
                    start = padding.left.dp,
                    top = padding.top.dp,
                    end = padding.right.dp,
                    bottom = padding.bottom.dp,
                )
        composer.endReplaceableGroup()
        return padded
    }
}
