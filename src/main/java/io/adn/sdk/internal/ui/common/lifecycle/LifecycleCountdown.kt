package io.adn.sdk.internal.ui.common.lifecycle

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Counts down while [run] runs, in steps of [countDownIntervalMillis]; the screen runs it only while resumed, so time
 * in the background does not count.
 */
class LifecycleCountdown(
    totalTimeMillis: Long,
    private val countDownIntervalMillis: Long,
) {
    private val remaining = MutableStateFlow(totalTimeMillis)
    val remainingMillis: StateFlow<Long> = remaining.asStateFlow()

    /** Ticks on the main thread's clock. */
    suspend fun run() = withContext(Dispatchers.Main.immediate) {
        while (remaining.value > 0) {
            delay(minOf(countDownIntervalMillis, remaining.value))
            remaining.update { (it - countDownIntervalMillis).coerceAtLeast(0) }
        }
    }

    fun reset(totalTimeMillis: Long) {
        remaining.value = totalTimeMillis
    }
}
