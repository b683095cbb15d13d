/*
 * Comparator that orders advertisings by the cpi value of their config.
 */
package io.tormera.sdk;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class PriorityComparator implements Comparator<Advertising> {
    // Orders advertisings by descending priority.
    @Override
    public final int compare(Advertising first, Advertising second) {
        // Swapping the arguments reverses natural order, so cpi 5 sorts before cpi 2;
        // compareValues ranks null below any value.
        return ComparisonsKt.compareValues(second.getConfig().getCpi(), first.getConfig().getCpi());
    }
}
