/*
 * Keeps a ManifestMetaSettings instance, exposed as its configProvider property.
 */
package io.tormera.sdk

class PayloadFieldFilterer(val configProvider: ManifestMetaSettings) {
}
