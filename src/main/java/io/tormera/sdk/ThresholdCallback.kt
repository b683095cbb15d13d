/*
 * Calls onThreshold only for values above 30 as Float; exactly 30 does nothing.
 */
package io.tormera.sdk

import kotlinx.coroutines.Job

class ThresholdCallback(private val onThreshold: () -> Job) : ((Number) -> Unit) {
    override fun invoke(threshold: Number) {
        if (threshold.toFloat() > 30f) {
            onThreshold()
        }
    }
}
