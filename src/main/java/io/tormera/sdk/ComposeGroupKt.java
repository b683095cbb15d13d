/*
 * Invokes content with the updater, composer and changed flags, then opens two nested replaceable
 * groups, groupKey outside and innerGroupKey inside, which the caller has to end in reverse order.
 */
package io.tormera.sdk;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.SkippableUpdater;

import kotlin.jvm.functions.Function3;

public final class ComposeGroupKt {
    public static final void runGroup(int changed, Function3 content, SkippableUpdater updater, Composer composer, int groupKey, int innerGroupKey) {
        content.invoke(updater, composer, changed);
        composer.startReplaceableGroup(groupKey);
        composer.startReplaceableGroup(innerGroupKey);
    }
}
