/*
 * Enumerates the two channel method identifiers defined in this package.
 */
package com.dralanix.uniwebview

enum class UniWebViewChannelMethodItem {
    ShouldUniWebViewHandleRequest,
    RequestMediaCapturePermission,
}
