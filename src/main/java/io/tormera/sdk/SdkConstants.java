/*
 * A final class that declares no members and no constructor.
 */
package io.tormera.sdk;

public final class SdkConstants {
}
