package io.tormera.sdk.internal.storage.room

import androidx.room.RoomDatabase
import io.tormera.sdk.ConfigDao
import io.tormera.sdk.EventDao
import io.tormera.sdk.PageDao
import io.tormera.sdk.SessionDao

/**
 * The SDK's Room database "tormera" (schema 2). Its implementation, TormeraDatabase_Impl, is
 * written by hand, so no annotation processor runs over this class.
 */
abstract class TormeraDatabase : RoomDatabase() {
    /** Analytics events. */
    abstract fun eventDao(): EventDao

    /** Cached ads. */
    abstract fun pageDao(): PageDao

    /** Tracking events. */
    abstract fun sessionDao(): SessionDao

    /** Rewards. */
    abstract fun configDao(): ConfigDao
}
