/*
 * Stores cached asset files under a directory named by cachePrefix and looks them up again,
 * handing all disk work to FileStorage. Both loadAsset and saveAsset build their path with
 * buildAssetPath, so the same name always resolves to the same location, while deleteAsset removes
 * whatever is stored at the prefix path itself.
 */
package io.tormera.sdk

import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

class AssetStore(
    private val fileSystem: FileStorage,
    private val logger: Logger
    ) : AssetRepository {

    override suspend fun loadAsset(fileName: String, cachePrefix: String): AssetInfo? {
        logger.d()

        val assetPath = buildAssetPath(fileName, cachePrefix)

        try {
            val size = fileSystem.getSize(assetPath)

            // A zero size counts as absent, so an empty file returns null just like a missing one.
            if (size != 0) {
                logger.d { "asset - assetPath = $assetPath" }
                return AssetInfo(assetPath)
            }
        } catch (e: FileNotFoundException) {
            logger.d {}
            return null
        }

        logger.d {}
        return null
    }

    override suspend fun saveAsset(fileName: String, inputStream: InputStream, cachePrefix: String): AssetInfo {
        logger.d()
        val assetPath = buildAssetPath(fileName, cachePrefix)
        // The prefix directory is created before the write, so saveFile has a parent directory
        // under that prefix.
        fileSystem.createDirectory(cachePrefix)

        try {
            fileSystem.saveFile(inputStream, assetPath)
        } catch (e: IOException) {
            logger.d {}
            // The IOException is rethrown after logging, so a failed write never returns an
            // AssetInfo.
            throw e
        }

        logger.d {}
        return AssetInfo(assetPath)
    }

    override suspend fun deleteAsset(cachePrefix: String) {
        logger.d { "deleteAssetDirectory - directory = $cachePrefix" }
        try {
            fileSystem.deleteFile(cachePrefix)
        } catch (e: FileNotFoundException) {
            logger.d {}
        }
    }

    fun buildAssetPath(fileName: String, cachePrefix: String): String {
        // Only the part after the last slash is kept: "img/a/b.png" with prefix "c" gives
        // "c/b.png", so names sharing a last segment map to the same path.
        val shortenedFileName = fileName.split('/').last()
        return "$cachePrefix/$shortenedFileName"
    }

}
