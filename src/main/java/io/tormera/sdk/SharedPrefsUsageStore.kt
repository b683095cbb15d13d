/*
 * Stores SDK data in SharedPreferences as Gson JSON, one entry per type, keyed by the class's
 * simple name. Writes go through put, and reads go through get, which returns null when an entry
 * is missing or cannot be parsed. saveManifest wraps the manifest together with an expiry time.
 */
package io.tormera.sdk

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.util.Date

class SharedPrefsUsageStore(
    private val preferences: SharedPreferences,
    private val logger: Logger
) : PreferencesStore {

    override fun setPickerUsage(usage: AdPickerUsage) = put<AdPickerUsage>(AdPickerUsage::class.simpleName!!, usage)

    override fun getPickerUsage(): AdPickerUsage = get(AdPickerUsage::class.java) ?: AdPickerUsage(mutableSetOf())
    override fun getState(): ManifestConfig? = get(ManifestConfig::class.java)

    override fun saveManifest(manifest: ManifestDTO) {
        // A missing ttl counts as 3600 seconds; for example, a ttl of 60 sets the expiry 60 000 ms
        // after now.
        val ttl = manifest.meta.ttl ?: 3600
        val date = Date(Date().time + (ttl * 1000))
        val config = ManifestConfig(date, manifest)
        put<ManifestConfig>(ManifestConfig::class.simpleName!!, config)
    }

    override fun setStats(usageStat: UsageStats) = put<UsageStats>(UsageStats::class.simpleName!!, usageStat)

    override fun getStats(): UsageStats? = get(UsageStats::class.java)

    /**
     * get looks up the class's simple name, so a value is only found again if the caller passes
     * that same name as the key; apply writes to disk in the background.
     */
    override fun <T> put(key: String, o: T) {
        val editor = preferences.edit()
        val data = Gson().toJson(o)
        editor.putString(key, data)
        editor.apply()
    }

    override fun <T> get(clazz: Class<T>): T? {
        return try {
            val string = preferences.getString(clazz.simpleName, null)
            Gson().fromJson(string, clazz)

        } catch (e: ClassCastException) {
            logger.e(e.message.toString())
            null

        } catch (e: JsonSyntaxException) {
            logger.e(e.message.toString())
            null

        }
    }
}
