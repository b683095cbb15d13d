/*
 * Same capture as the container-free version, but the function receives the container; the result
 * is stored before the latch counts down, so a thread waiting on it sees the value set.
 */
package com.dralanix.uniwebview

import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal class ResultCapturingContainerAction(
    val result: Ref.ObjectRef<Any?>,
    val function: (UniWebViewContainer) -> Any?,
    val latch: CountDownLatch
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        result.element = function(container)
        latch.countDown()
    }
}
