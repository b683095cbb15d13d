/*
 * A Logger whose tag is fixed when it is built and is also returned by toString.
 */
package io.tormera.sdk

public class LogTag(
    override val logTag: String
) : Logger {
    override fun toString(): String = logTag
}
