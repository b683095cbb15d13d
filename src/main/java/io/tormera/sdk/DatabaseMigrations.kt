/*
 * Defines the Room migration from schema version 1 to 2, which adds the adType column to stored
 * rewards.
 */
package io.tormera.sdk

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object DatabaseMigrations {
    val MIGRATION_1_2: Migration =
        object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite accepts an added NOT NULL column only with a non-null default, so every
                // existing row gets 'REWARDED'.
                database.execSQL("ALTER TABLE StorableReward ADD COLUMN adType TEXT NOT NULL DEFAULT 'REWARDED'")
            }
        }
}
