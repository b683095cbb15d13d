/*
 * Holds an id, a source string and a Result outcome, with value equality over all three fields, so
 * two instances match only when every field matches.
 */
package io.tormera.sdk

class AdLoadResult(
    val id: String,
    val source: String,
    val state: Result<Any?>
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdLoadResult) return false
        if (id != other.id) return false
        if (source != other.source) return false
        // A failed Result compares its Throwable, which for exceptions that keep the default
        // equals means only the same exception instance.
        if (state != other.state) return false
        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + state.hashCode()
        return result
    }

    override fun toString(): String {
        return "LocalAsset(id=$id, source=$source, state=$state)"
    }
}
