/*
 * Identifier wrapper compared by its id string alone, so two instances with equal ids are equal
 * and hash alike.
 */
package io.tormera.sdk

class CookieId(val id: String) : Disposable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CookieId) return false
        if (id != other.id) return false
        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "CookieId(id=$id)"
    }
}
