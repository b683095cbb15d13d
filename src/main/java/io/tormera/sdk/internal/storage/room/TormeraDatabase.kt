package io.tormera.sdk.internal.storage.room

import androidx.room.RoomDatabase
import io.tormera.sdk.AdvertisingDao
import io.tormera.sdk.AdvertisingEventDao
import io.tormera.sdk.AnalyticEventDao
import io.tormera.sdk.RewardDao

/**
 * The SDK's Room database "tormera" (schema 2). Its implementation, TormeraDatabase_Impl, is
 * written by hand, so no annotation processor runs over this class.
 */
abstract class TormeraDatabase : RoomDatabase() {
    /** Analytics events. */
    abstract fun analyticEventDao(): AnalyticEventDao

    /** Cached ads. */
    abstract fun advertisingDao(): AdvertisingDao

    /** Tracking events. */
    abstract fun advertisingEventDao(): AdvertisingEventDao

    /** Rewards. */
    abstract fun rewardDao(): RewardDao
}
