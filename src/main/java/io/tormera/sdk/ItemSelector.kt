/*
 * Acts as a function object that maps an Advertising item to its id, for use as a key selector.
 */
package io.tormera.sdk

object ItemSelector : (Advertising) -> String {
    override fun invoke(item: Advertising): String = item.id
}
