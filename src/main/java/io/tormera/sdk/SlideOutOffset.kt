/*
 * Returns the full height, so the content exits one height downward.
 */
package io.tormera.sdk

object SlideOutOffset : Function1<Int, Int> {
    override fun invoke(fullHeight: Int): Int = fullHeight
}
