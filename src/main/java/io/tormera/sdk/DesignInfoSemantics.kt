/*
 * Function object that registers the held Measurer as the design-info provider on whatever
 * semantics receiver it is applied to.
 */
package io.tormera.sdk

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer
import androidx.constraintlayout.compose.setDesignInfoProvider

class DesignInfoSemantics(private val measurer: Measurer) : (SemanticsPropertyReceiver) -> Unit {
    override operator fun invoke(semanticsPropertyReceiver: SemanticsPropertyReceiver) {
        semanticsPropertyReceiver.setDesignInfoProvider(measurer)
    }
}
