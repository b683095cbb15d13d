package p.haeg.adapterinfo

import com.appharbr.sdk.configuration.model.AdapterStatus
import com.appharbr.sdk.engine.AdSdk
import com.google.gson.GsonBuilder
import com.google.gson.internal.LinkedTreeMap

/**
 * Parses a network's supported version table and keeps the resulting status and display ranges.
 * status stays VERSION_MISMATCH until a matching table entry is found.
 */
abstract class AdapterInfo {
    abstract val adSdk: AdSdk
    abstract val networkVersion: String
    abstract val isEnabled: Boolean

    var status: AdapterStatus = AdapterStatus.VERSION_MISMATCH
        private set
    var sdkVersionRange = ""
        private set
    var adVersionRange = ""
        private set

    /**
     * Resolved once, on first access. The resolver passes the found version to parseVersions;
     * "0.0.0" is used when nothing resolves.
     */
    val adapterVersion: String by lazy {
        AdapterVersionResolver.resolve { parseVersions(it) } ?: "0.0.0"
    }

    open fun getIsActive(): Boolean {
        return SdkConfigHelper.isSupported(adSdk) && isEnabled
    }

    @Suppress("UNCHECKED_CAST")
    fun parseVersions(currentAdapterVersion: String){
        val allAdapterVersions = SdkConfigHelper.getVersionArray(adSdk) ?: return
        val versionTable = GsonBuilder().create().fromJson(allAdapterVersions.toString(), ArrayList::class.java)
                as ArrayList<LinkedTreeMap<String, String>>
        val zero = "0"
        // Entries ordered by their adapter version
        val sortedList = versionTable.sortedWith { oldVersion, newVersion ->
            VersionCompare.compare(oldVersion["ad_ver"] ?: zero, newVersion["ad_ver"] ?: zero)
        }
        // An empty table is left like a missing one, since first() and last() throw on an empty
        // list. These are the sdk_ver values of the lowest and highest ad_ver entries.
        if (sortedList.isEmpty()) return
        sdkVersionRange = "${sortedList.first()["sdk_ver"]} - ${sortedList.last()["sdk_ver"]}"
        // Only entries whose SDK version is not newer than 2.28.0 apply
        val relevantList = mutableListOf<LinkedTreeMap<String, String>>()
        // A missing sdk_ver counts as "0", so that entry is kept. The list keeps its ad_ver order.
        sortedList.forEach { if (VersionCompare.compare("2.28.0", it["sdk_ver"] ?: zero)>=0) relevantList.add(it) }
        if (relevantList.isNotEmpty()) {
            val minVersion = relevantList.first()["ad_ver"]
            val maxVersion = relevantList.last()["ad_ver"]
            adVersionRange = "$minVersion - $maxVersion"
            // The bounds are inclusive. With a range of 1.0.0 - 1.5.0, adapter 1.2.0 or 1.5.0 is
            // COMPLETE and 1.6.0 is VERSION_MISMATCH.
            val minCheck = VersionCompare.compare(currentAdapterVersion, minVersion ?: zero) >=0
            val maxCheck = VersionCompare.compare(currentAdapterVersion, maxVersion ?: zero)<=0
            status = if (minCheck && maxCheck) AdapterStatus.COMPLETE else AdapterStatus.VERSION_MISMATCH
        }
    }
}
