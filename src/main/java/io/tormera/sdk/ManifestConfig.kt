/*
 * Pairs a ManifestDTO with its expiry Date as a Disposable value.
 */
package io.tormera.sdk

import java.util.Date

data class ManifestConfig(
    val expireAt: Date,
    val manifest: ManifestDTO,
) : Disposable
