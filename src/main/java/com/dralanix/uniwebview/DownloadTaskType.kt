/*
 * Describes a download as either a plain URL or a data URL whose bytes are already at hand, as a
 * closed set of cases to match on.
 */
package com.dralanix.uniwebview

internal sealed class DownloadTaskType {
    data class Normal(val url: String): DownloadTaskType()
    data class DataUrl(val url: String, val data: ByteArray): DownloadTaskType() {
        /**
         * Compares the byte array by content, since the data-class default compares array identity
         * and two equal payloads would then differ.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as DataUrl
            if (url != other.url) return false
            return data.contentEquals(other.data)
        }

        override fun hashCode(): Int {
            var result = url.hashCode()
            result = 31 * result + data.contentHashCode()
            return result
        }
    }
}
