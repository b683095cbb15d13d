package com.fentetia.ads.internal;

/**
 * Starts a StringBuilder with the given text.
 */
public final class MessageBuilder {

    /**
     * Returns the builder rather than a String, so callers can keep appending to it.
     */
    public static StringBuilder newStringBuilder(final String initialString) {
        final StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(initialString);
        return localStringBuilder;
    }
}
