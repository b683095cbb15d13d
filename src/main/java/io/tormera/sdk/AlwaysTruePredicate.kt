package io.tormera.sdk

object AlwaysTruePredicate : (AdShowController) -> Boolean {

    override fun invoke(it: AdShowController) = true
}
