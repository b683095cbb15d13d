package io.tormera.sdk

/**
 * Holds a single root path, fixed when the object is created.
 */
internal class RootPathHolder(val rootPath: String)
