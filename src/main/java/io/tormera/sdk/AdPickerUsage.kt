/*
 * Disposable holder for a mutable set of selected strings.
 */
package io.tormera.sdk

data class AdPickerUsage(val selected: MutableSet<String> = mutableSetOf()) : Disposable
