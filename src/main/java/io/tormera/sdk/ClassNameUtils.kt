/*
 * Returns a class's Kotlin simple name; anonymous classes have none, so this throws.
 */
package io.tormera.sdk

object ClassNameUtils {
    fun simpleNameOf(clazz: Class<*>): String {
        return clazz.kotlin.simpleName!!
    }
}
