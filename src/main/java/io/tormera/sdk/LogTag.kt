package io.tormera.sdk

/**
 * Logger implementation built with one fixed tag string.
 */
public class LogTag(
    private val logTag: String
) : Logger
