package io.tormera.sdk

class DetailedReasonFilter : UrlMatcher {
    override fun matches(key: String, value: String?): Boolean {
        return key == "detailed_reason"
    }
}
