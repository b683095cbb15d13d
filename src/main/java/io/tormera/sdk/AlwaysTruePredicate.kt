/*
 * A function object over AppSheet that returns true for every sheet.
 */
package io.tormera.sdk

object AlwaysTruePredicate : (AppSheet) -> Boolean {

    override fun invoke(it: AppSheet) = true
}
