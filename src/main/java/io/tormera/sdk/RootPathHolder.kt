/*
 * Wraps a single root path string in an immutable holder object.
 */
package io.tormera.sdk

class RootPathHolder(val rootPath: String)
