package io.tormera.sdk

import androidx.compose.ui.graphics.ImageBitmap
import java.io.InputStream

/** The icon cache: stores downloaded images under their URL. */
interface IconCache {
    fun loadBitmap(url: String): ImageBitmap

    suspend fun save(inputStream: InputStream, url: String): ImageBitmap

    /** Deletes the stored image of [url]. */
    suspend fun removeImage(url: String)

    suspend fun removeImages(urls: List<String>) = forEachSuspend(this, urls)
}
