/*
 * Carries the display mode, online flag, app name, optional icon and unclaimed reward count for an
 * app install, compared by value across all five fields.
 */
package io.tormera.sdk

import androidx.compose.ui.graphics.ImageBitmap

class AppInstallMeta(
    val viewType: AdDisplayMode?,
    val isOnline: Boolean,
    val name: String,
    val iconBitmap: ImageBitmap?,
    val unclaimedRewards: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppInstallMeta) return false
        if (viewType != other.viewType) return false
        if (isOnline != other.isOnline) return false
        if (name != other.name) return false
        // The icon is compared with the bitmap's own equals.
        if (iconBitmap != other.iconBitmap) return false
        if (unclaimedRewards != other.unclaimedRewards) return false
        return true
    }

    override fun hashCode(): Int {
        var result = viewType?.hashCode() ?: 0
        // Booleans add 1 or 0. For example, with a null viewType and isOnline true, the running
        // hash is 31 * 0 + 1 = 1 before the name is folded in.
        result = 31 * result + if (isOnline) 1 else 0
        result = 31 * result + name.hashCode()
        result = 31 * result + (iconBitmap?.hashCode() ?: 0)
        result = 31 * result + unclaimedRewards
        return result
    }

    override fun toString(): String {
        return "AppInstallMeta(viewType=$viewType, isOnline=$isOnline, name=$name, iconBitmap=$iconBitmap, unclaimedRewards=$unclaimedRewards)"
    }
}
