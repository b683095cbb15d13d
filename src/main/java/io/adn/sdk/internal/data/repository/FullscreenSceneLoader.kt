package io.adn.sdk.internal.data.repository

import java.io.File
import java.net.URL

/** Downloads an ad's assets into [directory], one file per URL; a file already there is reused. */
internal class FullscreenSceneLoader(private val directory: File) {

    /** The file holding the URL's content; it throws when the download fails. */
    fun load(url: String): File {
        val file = fileFor(url)
        if (file.isFile) return file
        directory.mkdirs()
        val part = File(directory, file.name + ".part")
        URL(url).openStream().use { input -> part.outputStream().use { input.copyTo(it) } }
        check(part.renameTo(file)) { "cannot store $url" }
        return file
    }

    fun isCached(url: String): Boolean = fileFor(url).isFile

    fun delete(url: String) {
        fileFor(url).delete()
    }

    private fun fileFor(url: String): File =
        File(directory, Integer.toHexString(url.hashCode()) + "-" + url.substringAfterLast('/').take(40))
}
