package io.tormera.sdk

suspend fun forEachSuspend(imageLoader: ImageLoader2, list: List<String>) = list.forEach { imageLoader.preload(it) }
