package io.tormera.sdk

/**
 * FieldFilter matching only the detailed_reason key, for any value, including null.
 */
class DetailedReasonFilter : FieldFilter {
    override fun matches(key: String, value: String?): Boolean {
        return key == "detailed_reason"
    }
}
