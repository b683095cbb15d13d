/*
 * Keeps files under a directory inside the app's private files area, which is created at
 * construction if missing, and takes every name as relative to it. saveFile copies a stream on the
 * IO dispatcher and deletes the partial file if the copy fails. Path lookup, deletion and size
 * checks all go through doIfExists, which throws FileNotFoundException when nothing exists at that
 * name.
 */
package io.tormera.sdk

import android.content.Context
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileStore(
    context: Context,
    private val logger: Logger
) : FileStorage {

    val rootPath: String

    init {
        val root = File(context.filesDir, "tormera")
        if (!root.exists()) {
            root.mkdirs()
        }
        val path = root.path
        rootPath = path
        logger.d("initialize - done root = $rootPath")
    }

    /**
     * Throws FileNotFoundException instead of returning a path for a missing file.
     */
    override fun getFilePath(path: String): String = doIfExists(path, FilePathMapper)

    /**
     * Deletes recursively, so passing a directory name removes all of its contents.
     */
    override fun deleteFile(name: String): File = doIfExists(name, FileDeleter)

    override suspend fun createDirectory(name: String): File {
        logger.d("fetch - $name")
        val file = File(rootPath, name)

        // Also creates any missing parent directories; an existing directory is returned as it is.
        if(!file.exists()) file.mkdirs()
        return file
    }

    override suspend fun saveFile(inputStream: InputStream, name: String): File {
        logger.d("save - $name")
        val file = File(rootPath, name)
        try {
            withContext(Dispatchers.IO) {
                file.outputStream().use {
                    val buffer = ByteArray(4 * 1024) // buffer size
                    while (true) {
                        val byteCount = inputStream.read(buffer)
                        // read returns -1 at end of stream, and each positive count is written as
                        // read.
                        if (byteCount < 0) break
                        it.write(buffer, 0, byteCount)
                    }
                }
            }
        } catch (e: IOException){
            with(logger) {
                d("save failed - deleting file - $$name")
            }
            try {
                deleteFile(name)
            } catch (e: Exception) {
                with(logger) {
                    d("save - failed deleting file - $name")
                }
            }
            // Rethrows the original IOException after cleanup, so the caller still sees the
            // failure even when deletion also failed.
            throw e
        } finally {
            withContext(Dispatchers.IO) {
                inputStream.close()
            }
        }
        return file
    }

    /**
     * Returns whole kilobytes rounded down: a 5000-byte file gives 5000 / 1024 = 4, and anything
     * under 1024 bytes gives 0.
     */
    @Suppress("BlockingMethodInNonBlockingContext")
    override fun getSize(path: String): Int = doIfExists (path) {
        logger.d("size - file - $it")
        (it.length() / 1024).toString().toInt()
    }

    private fun <T> doIfExists(name: String?, function: (File) -> T): T {
        // A null name resolves to the root directory itself.
        val file = File(rootPath, name ?: "")

        if (!file.exists()) {
            with(logger) {
                d("file - deleted before being accessed - ${file.absolutePath}")
            }
            throw FileNotFoundException()
        } else {
            return function(file)
        }
    }

    private object FileDeleter : (File) -> File {
        override fun invoke(file: File): File {
            file.deleteRecursively()
            return file
        }
    }

    private object FilePathMapper : (File) -> String {
        override fun invoke(file: File): String {
            return file.path
        }
    }
}
