/*
 * Declares file storage addressed by name or path. The blocking lookups and deletes throw
 * FileNotFoundException for an absent file. Creating a directory and writing a stream into a named
 * file are suspending calls, and the write can throw IOException.
 */
package io.tormera.sdk

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

interface FileStorage {
    @Throws(FileNotFoundException::class)
    fun deleteFile(name: String): File

    @Throws(FileNotFoundException::class)
    fun getFilePath(path: String): String

    @Throws(FileNotFoundException::class)
    fun getSize(path: String): Int

    suspend fun createDirectory(name: String): File

    @Throws(IOException::class)
    suspend fun saveFile(inputStream: InputStream, name: String): File
}
