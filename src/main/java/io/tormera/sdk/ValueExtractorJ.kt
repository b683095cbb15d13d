/*
 * Maps an Advertising to its id; usable wherever (Advertising) -> String is expected.
 */
package io.tormera.sdk

class ValueExtractorJ : Any(), Function1<Advertising, String> {
    override fun invoke(advertising: Advertising): String {
        return advertising.id
    }
}
