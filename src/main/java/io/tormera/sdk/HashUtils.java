/*
 * Mixes a string's hash into a running int hash, and int overflow wraps silently.
 */
package io.tormera.sdk;

public final class HashUtils {

    public static int combineHash(String packageName, int hash, int prime) {
        return (hash + packageName.hashCode()) * prime;
    }
}
