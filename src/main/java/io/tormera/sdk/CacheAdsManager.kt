/*
 * Keeps, for each app key, a small pool of preloaded app sheets built from loaded ads or unclaimed
 * rewards, and shows one when a reward is displayed. Both notify methods wrap their inputs as
 * AdvertisingBase values and pass them to updateCache, which tops up each key's list with sheets
 * from createAppSheet. show takes the head of the pool for the reward's store id, or builds a
 * fresh sheet if there is none. It then marks the app state and wraps the caller's listener so
 * that a failed open drops that head entry. release empties the whole map.
 */
package io.tormera.sdk

import android.app.Activity
import io.tormera.sdk.internal.monitor.AppStateMonitor
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class CacheAdsManager (private val adTrackers: List<MacroProcessor>, private val appStateMonitor: AppStateMonitor, private val logger: Logger) : Closeable {
    /**
     * Pairs a sheet with a random UUID assigned when updateCache creates it.
     */
    private data class Item(val id: UUID, val appSheet: AppSheet)

    /**
     * Maps an app key to its pool of cached sheets; the lists inside are replaced with copies
     * rather than edited under a lock.
     */
    private val cache = ConcurrentHashMap<String, MutableList<Item>>()

    override fun notifyAdsLoaded(ads: List<Advertising>) {
        logger.d(TAG, "notifyAdsLoaded")
        updateCache(ads.map(::AdWrapper))
    }

    override fun notifyUnclaimedRewards(rewards: List<Reward>) {
        logger.d(TAG, "notifyUnclaimedRewards")
        updateCache(rewards.map { RewardData(it.id, it.advertising) })
    }

    override fun show(reward: Reward, activity: Activity, listener: AppSheetListener) {
        logger.d(TAG, "show")
        val data = RewardData(reward.id, reward.advertising)
        logger.d(TAG, "findAppSheet")
        // The predicate accepts every item, so this simply takes the first cached entry, or null
        // when the pool is empty.
        val cached = getCachedItems(reward.advertising.targetApp.storeId).firstOrNull { AlwaysTruePredicate(it.appSheet) }
        val appSheet: AppSheet? = cached?.appSheet
        val sheet = appSheet ?: createAppSheet(data)
        appStateMonitor.mark(AppStateMonitor.AppState.Reason.APP_SHEET)
        sheet.show(data, activity, object : AppSheetListener {

            override fun onPageOpened() {
                logger.d(TAG, "onPageOpened")
                listener.onPageOpened()
            }

            override fun onOpenFailed(error: AppSheetError) {
                logger.d(TAG, "onAdFailedToLoad")
                // On failure the first entry for this store id is removed, so a later show uses
                // the next one; a missing or empty list is left as it is.
                val list = cache[reward.advertising.targetApp.storeId]
                if (list != null && list.isNotEmpty()) {
                    list.removeFirst()
                }
                listener.onOpenFailed(error)
            }
        })
    }

    /**
     * count is the target pool size per placement id, 3 by default.
     */
    private fun updateCache(ads: List<AdvertisingBase>, count: Int = 3) {
        logger.d(TAG, "updateCache")
        val appIds = ads.map { it.placementId }
        val adsToUpdate = ads.filter { appIds.contains(it.placementId) }

        adsToUpdate.forEach { ad ->
            var list = getCachedItems(ad.placementId)

            // Top up the cached app sheets for this app until it holds [count] entries
            val iterations = count - list.size
            // Example: one cached item gives iterations = 2, so two sheets are built and the list
            // ends with 3 items; with 3 or more cached, nothing is built.
            if (iterations > 0) repeat(iterations) {
                val id = UUID.randomUUID()
                val appSheet = createAppSheet(ad)
                // Each pass re-sorts the current items by sheet state, then appends the new sheet
                // after them.
                val sortedList = list.sortedWith(CacheItemComparator()).toMutableList()
                logger.d(TAG, "updateCache - appId = ${ad.placementId}")
                cache[ad.placementId] = sortedList.toMutableList()
                sortedList.add(Item(id, appSheet))
                list = sortedList
            }
            logger.d(TAG, "updateCache - appId = ${ad.placementId}")
            // Stores a fresh mutable copy as the final list for this key, replacing the partial
            // list written inside the loop.
            cache[ad.placementId] = list.toMutableList()
        }
    }

    private fun getCachedItems(appId: String): List<Item> {
        logger.d(TAG, "cache - appId = $appId")
        // A missing key yields a new empty list that is not stored in the map.
        return cache[appId] ?: arrayListOf()
    }

    private fun createAppSheet(advertising: AdvertisingBase): AppSheet {
        logger.d(TAG, "createAppSheet")
        val appSheet = RemoteAppSheet(
            LogTag(ClassNameUtils.simpleNameOf(RemoteAppSheet::class.java)),
            adTrackers,
        )
        // The sheet is put into its loaded state with the ad data before it is cached or shown.
        appSheet.makeLoaded(advertising)
        return appSheet
    }

    private class CacheItemComparator : Comparator<Item> {
        override fun compare(o1: Item, o2: Item): Int {
            // Orders items by their sheets' state values, so state must be comparable.
            return compareValues(o1.appSheet.state, o2.appSheet.state)
        }
    }

    /**
     * Drops every pool, so later show calls build sheets on demand.
     */
    override fun release() {
        cache.clear()
    }

    companion object {
        private val TAG = LogTag(ClassNameUtils.simpleNameOf(CacheAdsManager::class.java))
    }
}
