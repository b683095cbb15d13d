package io.tormera.sdk

object PropertyExtractor : (Advertising) -> String {
    override fun invoke(p1: Advertising) = p1.id
}
