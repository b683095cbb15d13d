/*
 * Removes each listed image from the icon cache, one after another.
 */
package io.tormera.sdk

suspend fun forEachSuspend(imageLoader: IconCache, list: List<String>) = list.forEach { imageLoader.removeImage(it) }
