package io.tormera.sdk;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class PriorityComparator<T> implements Comparator {
    // Orders advertisings by descending priority.
    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((Advertising) second).config.priority, ((Advertising) first).config.priority);
    }
}
