/*
 * Runs a function, stores its return value in the shared reference and only then counts down the
 * latch, so a waiting thread reads the result after it is written.
 */
package com.dralanix.uniwebview

import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal class ResultCapturingAction(
    val result: Ref.ObjectRef<Any?>,
    val function: () -> Any?,
    val latch: CountDownLatch
) : () -> Unit {
    override fun invoke() {
        result.element = function()
        latch.countDown()
    }
}
