/*
 * Places a composable between the end of the referenced element and the end of the parent,
 * centered vertically in the parent, wherever a ConstrainScope lambda is expected.
 */
package io.tormera.sdk

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class ReferenceAnchorConstraint(private val reference: ConstrainedLayoutReference) : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.run {
            start.linkTo(reference.end)
            end.linkTo(parent.end)
            centerVerticallyTo(parent)
        }
    }
}
