package io.tormera.sdk

/** Sends stored analytics events to the server. */
interface EventBatchWriter {
    suspend fun writeBatch(batch: List<AnalyticEvent>)
}
