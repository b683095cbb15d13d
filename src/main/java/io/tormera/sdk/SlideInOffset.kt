/*
 * Returns the full height, so the content starts sliding from one height below.
 */
package io.tormera.sdk

object SlideInOffset : Function1<Int, Int> {
    override fun invoke(fullHeight: Int): Int = fullHeight
}
