package io.tormera.sdk

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * Links the element between the parent's start and the start of [reference],
 * centred horizontally in the parent.
 */
class HorizontalCenterConstraint(private val reference: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {

    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.end.linkTo(reference.start)
        constrainScope.centerHorizontallyTo(constrainScope.parent)
    }
}
