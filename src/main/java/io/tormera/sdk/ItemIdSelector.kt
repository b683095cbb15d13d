/*
 * Maps an advertising to its id as a reusable function object.
 */
package io.tormera.sdk

object ItemIdSelector : Function1<Advertising, String> {
    override fun invoke(advertising: Advertising): String = advertising.id
}
