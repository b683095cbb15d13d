/*
 * Returns a new StringBuilder already holding the given prefix.
 */
package io.tormera.sdk;

public final class StringBuilderKt {
    public static final StringBuilder startBuilder(String prefix) {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        return builder;
    }
}
