/*
 * Singleton function mapping an Advertising to its id string.
 */
package io.tormera.sdk

object PropertyExtractor : (Advertising) -> String {
    override fun invoke(advertising: Advertising) = advertising.id
}
