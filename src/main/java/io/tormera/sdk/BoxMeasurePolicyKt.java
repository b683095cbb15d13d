/*
 * Gets a Box measure policy from rememberBoxMeasurePolicy using top-start alignment, then opens a
 * replaceable group under groupKey before returning the policy. That group is left open, so the
 * caller has to end it to keep the composer's groups balanced.
 */
package io.tormera.sdk;

import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.layout.MeasurePolicy;

public final class BoxMeasurePolicyKt {
    public static final MeasurePolicy rememberBoxPolicy(Alignment.Companion alignment, boolean propagateMinConstraints, Composer composer, int changed, int groupKey) {
        MeasurePolicy measurePolicy = BoxKt.rememberBoxMeasurePolicy(alignment.getTopStart(), propagateMinConstraints, composer, changed);
        composer.startReplaceableGroup(groupKey);
        return measurePolicy;
    }
}
