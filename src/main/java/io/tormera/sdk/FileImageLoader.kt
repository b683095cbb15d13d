/*
 * Stores icon images as files named after their URL and decodes them into Compose ImageBitmaps.
 * save writes the stream through FileStorage and then decodes the written file, and loadBitmap
 * decodes a file already stored. Every decode failure surfaces as IOException.
 */
package io.tormera.sdk

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

class FileImageLoader(
    private val fileSystem: FileStorage,
    private val logger: Logger
) : IconCache {

    override fun loadBitmap(url: String): ImageBitmap {
        val filePath = fileSystem.getFilePath(url.toFileName())
        return filePath.decodeBitmap()
    }

    private fun String.decodeBitmap(): ImageBitmap {
        return try {
            // decodeFile returns null for a file it cannot decode; that null and an
            // IllegalStateException both become IOException.
            BitmapFactory.decodeFile(this)?.asImageBitmap()
                ?: throw IOException("File cant be decoded")
        } catch (e: IllegalStateException) {
            throw IOException("File cant be decoded")
        }
    }

    /**
     * Slashes become underscores so a URL maps to one flat file name, e.g. "a/b.png" gives
     * "a_b.png".
     */
    private fun String.toFileName() = replace("/", "_")

    override suspend fun save(inputStream: InputStream, url: String): ImageBitmap {
        logger.debug("save - url = $url")
        val fileName = url.toFileName()
        val savedFile = fileSystem.saveFile(inputStream, fileName)
        return savedFile.absolutePath.decodeBitmap()
    }

    override suspend fun removeImage(url: String) {
        logger.debug("remove - url = $url")
        // A missing file is only logged, so removing an image twice does not throw.
        try {
            fileSystem.deleteFile(url.toFileName())
        } catch (e: FileNotFoundException) {
            logger.debug("remove - file not found")
        }
    }
}
