/*
 * Pushes a ViewConfiguration into the composer through the node companion's setter, turns on
 * reusing for reusingComposer, and returns updaterComposer wrapped as a SkippableUpdater. The
 * three Composer arguments are used independently, each for one of these steps.
 */
package io.tormera.sdk;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.SkippableUpdater;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.platform.ViewConfiguration;

public final class ViewConfigurationUpdaterKt {
    public static SkippableUpdater applyViewConfiguration(ComposeUiNode.Companion companion, Composer composer,
            ViewConfiguration viewConfiguration, Composer reusingComposer, Composer updaterComposer) {
        Updater.set_impl_2(composer, viewConfiguration, companion.getSetViewConfiguration());
        reusingComposer.enableReusing();
        return SkippableUpdater.box_impl(SkippableUpdater.constructor_impl(updaterComposer));
    }
}
