/*
 * A predicate that tests one key and value pair, both given as strings.
 */
package io.tormera.sdk;

public interface FieldFilter {
    boolean matches(String key, String value);
}
