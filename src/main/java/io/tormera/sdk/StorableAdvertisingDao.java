/*
 * Stores ad records in one SQLite table through Room and reads them back. Each record and its
 * nested parts (source, tracker lists, config with skip and prompt, auction, target app and asset)
 * are flattened into a single 34-column row. Writes go through an insertion adapter whose bind
 * step maps fields to placeholders by position, while fetchAll maps columns back to fields by
 * name. Every public method wraps its work in a Callable or task object and hands it to
 * CoroutinesRoom.execute, so callers suspend until the database work finishes. The shared
 * converter turns each tracker string array into one text value on write and back into an array on
 * read.
 */
package io.tormera.sdk;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.tormera.sdk.internal.storage.database.StorableAdvertising;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Each method takes a Continuation and returns Object, which is how a Kotlin suspend function
 * looks from Java. The returned value is whatever CoroutinesRoom.execute returns for that
 * continuation.
 */
public final class StorableAdvertisingDao extends AdvertisingDao {

    /**
     * One converter instance serves both directions: the insert bind serializes tracker arrays
     * with it, and fetchAll deserializes them. Both sides must agree on the text format, or stored
     * trackers will not read back.
     */
    public final StringArrayJsonConverter converter = new StringArrayJsonConverter();
    /**
     * Every adapter, shared statement and query in this class is created against this database and
     * runs through it.
     */
    public final RoomDatabase database;
    /**
     * Writes whole records with INSERT OR REPLACE. Its bind method is the only place where fields
     * are mapped to placeholder positions.
     */
    public final EntityInsertionAdapter<StorableAdvertising> insertAdapter;
    /**
     * Deletes one row per record, matching on id alone. All other fields of the passed record are
     * ignored.
     */
    public final EntityDeletionOrUpdateAdapter<StorableAdvertising> deleteAdapter;
    /**
     * A SharedSQLiteStatement compiles its fixed SQL once and hands out the same compiled
     * statement through acquire and release, so clear() does not recompile it on each call.
     */
    public final SharedSQLiteStatement deleteAllStatement;

    /**
     * Builds all three statement holders up front. Their SQL is compiled lazily on first acquire,
     * so the constructor itself runs no SQL.
     */
    public StorableAdvertisingDao(final RoomDatabase database) {
        this.database = database;
        // The anonymous adapter reads the converter field of the enclosing dao, so it has to be
        // created after that field is initialized. Field initializers run before the constructor
        // body, so that order already holds.
        this.insertAdapter = new EntityInsertionAdapter<StorableAdvertising>(database) {
            @Override
            public String createQuery() {
                // The 34 columns here fix the parameter numbers used in bind: the k-th column
                // receives parameter k. Adding or reordering a column means renumbering every bind
                // call after it. OR REPLACE makes SQLite remove a row that conflicts on a unique
                // or primary key and insert the new one, instead of failing.
                return "INSERT OR REPLACE INTO `StorableAdvertising` (`id`,`type`,`contentType`,"
                        + "`duration`,`campaignId`,`isOutdated`,`sourcehigh`,`sourcemid`,`sourcelow`,"
                        + "`trackerimpression`,`trackerrewardClick`,`trackerrewardImpression`,"
                        + "`trackerskip`,`trackeradReward`,`trackervideoStart`,"
                        + "`trackervideo1stQuartile`,`trackervideoMidpoint`,`trackervideo3rdQuartile`,"
                        + "`trackervideoEnd`,`configcpi`,`configaudioMuted`,`configskipcountdown`,"
                        + "`configskipdelay`,`configpromptplayback`,`configpromptdismiss`,"
                        + "`auctionbidCpi`,`auctionbidCpm`,`auctionplatform`,`targetAppstoreId`,"
                        + "`targetAppiconUrl`,`targetAppstoreName`,`assetisMissing`,`assetcontentPath`,"
                        + "`assetassetPath`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
                        + "?,?,?,?,?,?,?,?,?,?)";
            }

            // Android SQLite statements reject a null passed to bindString. Each nullable string
            // is therefore checked first and bound with bindNull when absent. Every one of the 34
            // parameters is bound on every path, either with a value or with NULL.
            @Override
            public void bind(final SupportSQLiteStatement stmt, final StorableAdvertising value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                if (value.type == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.type);
                }
                if (value.contentType == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.contentType);
                }
                // duration is a primitive, so parameter 4 always gets a number and is never NULL.
                stmt.bindLong(4, value.duration);
                if (value.campaignId == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.campaignId);
                }
                // Booleans are stored as the integers 1 or 0. fetchAll reads any non-zero value
                // back as true.
                final int tmp = value.isOutdated ? 1 : 0;
                stmt.bindLong(6, tmp);
                // When an embedded object is absent, all of its columns are written as NULL, and
                // fetchAll turns an all-NULL group back into null. As a result, a source whose
                // three strings are all null is also written as three NULLs and reads back as a
                // null source rather than an empty one.
                final StorableAdSource _tmpSource = value.source;
                if (_tmpSource != null) {
                    if (_tmpSource.high == null) {
                        stmt.bindNull(7);
                    } else {
                        stmt.bindString(7, _tmpSource.high);
                    }
                    // The medium field goes to position 8, whose column is named sourcemid.
                    // fetchAll looks that column up by the same name.
                    if (_tmpSource.medium == null) {
                        stmt.bindNull(8);
                    } else {
                        stmt.bindString(8, _tmpSource.medium);
                    }
                    if (_tmpSource.low == null) {
                        stmt.bindNull(9);
                    } else {
                        stmt.bindString(9, _tmpSource.low);
                    }
                } else {
                    // Three NULLs for positions 7 to 9 are what fetchAll reads as "no source".
                    stmt.bindNull(7);
                    stmt.bindNull(8);
                    stmt.bindNull(9);
                }
                // Each of the ten tracker arrays becomes one text column, at positions 10 to 19,
                // through the converter. A null result from serialize is stored as NULL.
                final StorableAdTracker _tmpTracker = value.tracker;
                if (_tmpTracker != null) {
                    final String _tmp;
                    // Serialization happens inside bind, so an exception from the converter aborts
                    // the insert of this record while the statement is being prepared.
                    _tmp = converter.serialize(_tmpTracker.impression);
                    if (_tmp == null) {
                        stmt.bindNull(10);
                    } else {
                        stmt.bindString(10, _tmp);
                    }
                    final String _tmp_1;
                    _tmp_1 = converter.serialize(_tmpTracker.rewardClick);
                    if (_tmp_1 == null) {
                        stmt.bindNull(11);
                    } else {
                        stmt.bindString(11, _tmp_1);
                    }
                    final String _tmp_2;
                    _tmp_2 = converter.serialize(_tmpTracker.rewardImpression);
                    if (_tmp_2 == null) {
                        stmt.bindNull(12);
                    } else {
                        stmt.bindString(12, _tmp_2);
                    }
                    final String _tmp_3;
                    _tmp_3 = converter.serialize(_tmpTracker.skip);
                    if (_tmp_3 == null) {
                        stmt.bindNull(13);
                    } else {
                        stmt.bindString(13, _tmp_3);
                    }
                    final String _tmp_4;
                    _tmp_4 = converter.serialize(_tmpTracker.adReward);
                    if (_tmp_4 == null) {
                        stmt.bindNull(14);
                    } else {
                        stmt.bindString(14, _tmp_4);
                    }
                    final String _tmp_5;
                    _tmp_5 = converter.serialize(_tmpTracker.videoStart);
                    if (_tmp_5 == null) {
                        stmt.bindNull(15);
                    } else {
                        stmt.bindString(15, _tmp_5);
                    }
                    final String _tmp_6;
                    _tmp_6 = converter.serialize(_tmpTracker.video1stQuartile);
                    if (_tmp_6 == null) {
                        stmt.bindNull(16);
                    } else {
                        stmt.bindString(16, _tmp_6);
                    }
                    final String _tmp_7;
                    _tmp_7 = converter.serialize(_tmpTracker.videoMidpoint);
                    if (_tmp_7 == null) {
                        stmt.bindNull(17);
                    } else {
                        stmt.bindString(17, _tmp_7);
                    }
                    final String _tmp_8;
                    _tmp_8 = converter.serialize(_tmpTracker.video3rdQuartile);
                    if (_tmp_8 == null) {
                        stmt.bindNull(18);
                    } else {
                        stmt.bindString(18, _tmp_8);
                    }
                    final String _tmp_9;
                    _tmp_9 = converter.serialize(_tmpTracker.videoEnd);
                    if (_tmp_9 == null) {
                        stmt.bindNull(19);
                    } else {
                        stmt.bindString(19, _tmp_9);
                    }
                } else {
                    // With no tracker, all ten columns 10 to 19 are NULL. fetchAll then skips the
                    // converter entirely and yields a null tracker.
                    stmt.bindNull(10);
                    stmt.bindNull(11);
                    stmt.bindNull(12);
                    stmt.bindNull(13);
                    stmt.bindNull(14);
                    stmt.bindNull(15);
                    stmt.bindNull(16);
                    stmt.bindNull(17);
                    stmt.bindNull(18);
                    stmt.bindNull(19);
                }
                // cpi and audioMuted are primitives, so a present config always writes non-NULL
                // values at positions 20 and 21. That alone is enough for fetchAll to rebuild a
                // config, even when skip and prompt are both absent.
                final AdConfig _tmpConfig = value.config;
                if (_tmpConfig != null) {
                    stmt.bindDouble(20, _tmpConfig.cpi);
                    final int _tmp_10;
                    _tmp_10 = _tmpConfig.audioMuted ? 1 : 0;
                    stmt.bindLong(21, _tmp_10);
                    // Skip and prompt sit inside config, and their column pairs are nulled
                    // independently. A config can therefore store a skip without a prompt, or the
                    // reverse, and each reads back the same way.
                    final StorableAdSkip _tmpSkip = _tmpConfig.skip;
                    if (_tmpSkip != null) {
                        // countdown and delay are primitives, so a present skip fills both 22 and
                        // 23. fetchAll rebuilds a skip when either of them is non-NULL.
                        stmt.bindLong(22, _tmpSkip.countdown);
                        stmt.bindLong(23, _tmpSkip.delay);
                    } else {
                        stmt.bindNull(22);
                        stmt.bindNull(23);
                    }
                    final StorableAdPrompt _tmpPrompt = _tmpConfig.prompt;
                    // Prompt flags are stored as 1 or 0 at positions 24 and 25. A present prompt
                    // always fills both, so it reads back as non-null.
                    if (_tmpPrompt != null) {
                        final int _tmp_11;
                        _tmp_11 = _tmpPrompt.playback ? 1 : 0;
                        stmt.bindLong(24, _tmp_11);
                        final int _tmp_12;
                        _tmp_12 = _tmpPrompt.dismiss ? 1 : 0;
                        stmt.bindLong(25, _tmp_12);
                    } else {
                        stmt.bindNull(24);
                        stmt.bindNull(25);
                    }
                } else {
                    // With no config, all six columns 20 to 25 go NULL, including the nested skip
                    // and prompt ones. fetchAll then yields a null config and builds no skip or
                    // prompt.
                    stmt.bindNull(20);
                    stmt.bindNull(21);
                    stmt.bindNull(22);
                    stmt.bindNull(23);
                    stmt.bindNull(24);
                    stmt.bindNull(25);
                }
                // bidCpi and bidCpm are primitives, so a present auction always writes positions
                // 26 and 27. Only platform at 28 can be NULL.
                final StorableAdAuction _tmpAuction = value.auction;
                if (_tmpAuction != null) {
                    stmt.bindDouble(26, _tmpAuction.bidCpi);
                    stmt.bindLong(27, _tmpAuction.bidCpm);
                    if (_tmpAuction.platform == null) {
                        stmt.bindNull(28);
                    } else {
                        stmt.bindString(28, _tmpAuction.platform);
                    }
                } else {
                    stmt.bindNull(26);
                    stmt.bindNull(27);
                    stmt.bindNull(28);
                }
                // The target app is three nullable strings at 29 to 31. Like source, a target app
                // with all three fields null is stored as three NULLs and reads back as null.
                final StorableTargetApp _tmpTargetApp = value.targetApp;
                if (_tmpTargetApp != null) {
                    if (_tmpTargetApp.storeId == null) {
                        stmt.bindNull(29);
                    } else {
                        stmt.bindString(29, _tmpTargetApp.storeId);
                    }
                    if (_tmpTargetApp.iconUrl == null) {
                        stmt.bindNull(30);
                    } else {
                        stmt.bindString(30, _tmpTargetApp.iconUrl);
                    }
                    if (_tmpTargetApp.storeName == null) {
                        stmt.bindNull(31);
                    } else {
                        stmt.bindString(31, _tmpTargetApp.storeName);
                    }
                } else {
                    stmt.bindNull(29);
                    stmt.bindNull(30);
                    stmt.bindNull(31);
                }
                // isMissing is a primitive stored as 1 or 0 at position 32. A present asset
                // therefore always writes that column and reads back non-null, even when both
                // paths are null.
                final StorableAdAsset _tmpAsset = value.asset;
                if (_tmpAsset != null) {
                    final int _tmp_13;
                    _tmp_13 = _tmpAsset.isMissing ? 1 : 0;
                    stmt.bindLong(32, _tmp_13);
                    if (_tmpAsset.contentPath == null) {
                        stmt.bindNull(33);
                    } else {
                        stmt.bindString(33, _tmpAsset.contentPath);
                    }
                    if (_tmpAsset.assetPath == null) {
                        stmt.bindNull(34);
                    } else {
                        stmt.bindString(34, _tmpAsset.assetPath);
                    }
                } else {
                    stmt.bindNull(32);
                    stmt.bindNull(33);
                    stmt.bindNull(34);
                }
            }
        };
        // Only the id is bound, so any two records with the same id target the same row.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<StorableAdvertising>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `StorableAdvertising` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final StorableAdvertising value) {
                // A null id binds NULL, and `id = NULL` is never true in SQL, so such a record
                // deletes no row.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
            }
        };
        // Fixed SQL with no WHERE clause and no parameters. It removes every row in the table.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM StorableAdvertising";
                return query;
            }
        };
    }

    @Override
    public Object insertAll(StorableAdvertising[] ads, Continuation continuation) {
        StorableAdvertising[] advertisings = (StorableAdvertising[]) ads;
        return CoroutinesRoom.execute(database, true, new InsertAdvertisingsTask(this, advertisings), continuation);
    }

    @Override
    public Object clear(final Continuation<? super Unit> continuation) {
        // true marks this as a write for Room, so the Callable runs on the transaction executor
        // rather than the query executor.
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // The statement is acquired before the transaction and released after
                // endTransaction in the finally block. It therefore returns to the shared holder
                // even if executeUpdateDelete throws.
                final SupportSQLiteStatement stmt = deleteAllStatement.acquire();
                database.beginTransaction();
                try {
                    // executeUpdateDelete returns the number of deleted rows. The count is dropped
                    // here and Unit is returned, so callers cannot tell an empty table from a full
                    // one.
                    stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    // endTransaction commits only if setTransactionSuccessful ran first. If
                    // execute throws, the delete is rolled back and the exception reaches the
                    // caller through the continuation.
                    database.endTransaction();
                    deleteAllStatement.release(stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(StorableAdvertising[] ads, Continuation continuation) {
        StorableAdvertising[] advertisings = (StorableAdvertising[]) ads;
        return CoroutinesRoom.execute(database, true, new DeleteAdvertisingsTask(this, advertisings), continuation);
    }

    /**
     * Reads every row and returns a new list, which is empty when the table has no rows. false
     * tells Room this is a read, so no transaction executor is required.
     */
    @Override
    public Object fetchAll(
            final Continuation<? super List<StorableAdvertising>> continuation
    ) {
        final String sql = "SELECT * FROM StorableAdvertising";
        // The query comes from Room's pool with zero bind arguments, since the SQL has no
        // placeholders. It is released in the finally block inside call().
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
        // The signal is handed to CoroutinesRoom.execute, which ties it to the cancellation of the
        // calling coroutine.
        final CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, cancellationSignal,
                new Callable<List<StorableAdvertising>>() {
                    @Override
                    public List<StorableAdvertising> call() {
                        // false as the third argument means the cursor is read directly rather
                        // than first copied into memory.
                        final Cursor cursor = DBUtil.query(database, query, false, null);
                        try {
                            // Column positions are looked up by name once, before the loop, so the
                            // column order produced by SELECT * does not matter.
                            // getColumnIndexOrThrow throws IllegalArgumentException if a named
                            // column is missing from the table.
                            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
                            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
                            final int _cursorIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(cursor, "campaignId");
                            final int _cursorIndexOfIsOutdated = CursorUtil.getColumnIndexOrThrow(cursor, "isOutdated");
                            final int _cursorIndexOfSourceHigh = CursorUtil.getColumnIndexOrThrow(cursor, "sourcehigh");
                            // The medium field is stored under the column name sourcemid. The
                            // insert column list uses the same name at position 8.
                            final int _cursorIndexOfSourceMedium = CursorUtil.getColumnIndexOrThrow(cursor, "sourcemid");
                            final int _cursorIndexOfSourceLow = CursorUtil.getColumnIndexOrThrow(cursor, "sourcelow");
                            final int _cursorIndexOfTrackerImpression = CursorUtil.getColumnIndexOrThrow(cursor, "trackerimpression");
                            final int _cursorIndexOfTrackerRewardClick = CursorUtil.getColumnIndexOrThrow(cursor, "trackerrewardClick");
                            final int _cursorIndexOfTrackerRewardImpression = CursorUtil.getColumnIndexOrThrow(cursor, "trackerrewardImpression");
                            final int _cursorIndexOfTrackerSkip = CursorUtil.getColumnIndexOrThrow(cursor, "trackerskip");
                            final int _cursorIndexOfTrackerAdReward = CursorUtil.getColumnIndexOrThrow(cursor, "trackeradReward");
                            final int _cursorIndexOfTrackerVideoStart = CursorUtil.getColumnIndexOrThrow(cursor, "trackervideoStart");
                            final int _cursorIndexOfTrackerVideo1stQuartile = CursorUtil.getColumnIndexOrThrow(cursor, "trackervideo1stQuartile");
                            final int _cursorIndexOfTrackerVideoMidpoint = CursorUtil.getColumnIndexOrThrow(cursor, "trackervideoMidpoint");
                            final int _cursorIndexOfTrackerVideo3rdQuartile = CursorUtil.getColumnIndexOrThrow(cursor, "trackervideo3rdQuartile");
                            final int _cursorIndexOfTrackerVideoEnd = CursorUtil.getColumnIndexOrThrow(cursor, "trackervideoEnd");
                            final int _cursorIndexOfConfigCpi = CursorUtil.getColumnIndexOrThrow(cursor, "configcpi");
                            final int _cursorIndexOfConfigAudioMuted = CursorUtil.getColumnIndexOrThrow(cursor, "configaudioMuted");
                            final int _cursorIndexOfConfigSkipCountdown = CursorUtil.getColumnIndexOrThrow(cursor, "configskipcountdown");
                            final int _cursorIndexOfConfigSkipDelay = CursorUtil.getColumnIndexOrThrow(cursor, "configskipdelay");
                            final int _cursorIndexOfConfigPromptPlayback = CursorUtil.getColumnIndexOrThrow(cursor, "configpromptplayback");
                            final int _cursorIndexOfConfigPromptDismiss = CursorUtil.getColumnIndexOrThrow(cursor, "configpromptdismiss");
                            final int _cursorIndexOfAuctionBidCpi = CursorUtil.getColumnIndexOrThrow(cursor, "auctionbidCpi");
                            final int _cursorIndexOfAuctionBidCpm = CursorUtil.getColumnIndexOrThrow(cursor, "auctionbidCpm");
                            final int _cursorIndexOfAuctionPlatform = CursorUtil.getColumnIndexOrThrow(cursor, "auctionplatform");
                            final int _cursorIndexOfTargetAppStoreId = CursorUtil.getColumnIndexOrThrow(cursor, "targetAppstoreId");
                            final int _cursorIndexOfTargetAppIconUrl = CursorUtil.getColumnIndexOrThrow(cursor, "targetAppiconUrl");
                            final int _cursorIndexOfTargetAppStoreName = CursorUtil.getColumnIndexOrThrow(cursor, "targetAppstoreName");
                            final int _cursorIndexOfAssetIsMissing = CursorUtil.getColumnIndexOrThrow(cursor, "assetisMissing");
                            final int _cursorIndexOfAssetContentPath = CursorUtil.getColumnIndexOrThrow(cursor, "assetcontentPath");
                            final int _cursorIndexOfAssetAssetPath = CursorUtil.getColumnIndexOrThrow(cursor, "assetassetPath");
                            // The list is sized from getCount so it does not have to grow. For an
                            // empty table the loop body never runs and the empty list is returned.
                            final List<StorableAdvertising> _result = new ArrayList<>(cursor.getCount());
                            // The cursor starts before the first row, so the first moveToNext
                            // lands on row 0. It returns false after the last row, which ends the
                            // loop.
                            while (cursor.moveToNext()) {
                                final StorableAdvertising _item;
                                final String _tmpId;
                                // Each nullable text column is checked with isNull first, so a
                                // stored NULL becomes Java null instead of going through
                                // getString.
                                if (cursor.isNull(_cursorIndexOfId)) {
                                    _tmpId = null;
                                } else {
                                    _tmpId = cursor.getString(_cursorIndexOfId);
                                }
                                final String _tmpType;
                                if (cursor.isNull(_cursorIndexOfType)) {
                                    _tmpType = null;
                                } else {
                                    _tmpType = cursor.getString(_cursorIndexOfType);
                                }
                                final String _tmpContentType;
                                if (cursor.isNull(_cursorIndexOfContentType)) {
                                    _tmpContentType = null;
                                } else {
                                    _tmpContentType = cursor.getString(_cursorIndexOfContentType);
                                }
                                final int _tmpDuration;
                                _tmpDuration = cursor.getInt(_cursorIndexOfDuration);
                                final String _tmpCampaignId;
                                if (cursor.isNull(_cursorIndexOfCampaignId)) {
                                    _tmpCampaignId = null;
                                } else {
                                    _tmpCampaignId = cursor.getString(_cursorIndexOfCampaignId);
                                }
                                final boolean _tmpIsOutdated;
                                final int _tmp;
                                _tmp = cursor.getInt(_cursorIndexOfIsOutdated);
                                // Any non-zero integer counts as true. The insert only ever writes
                                // 1 or 0.
                                _tmpIsOutdated = _tmp != 0;
                                // An embedded object is only built when at least one of its columns is non-null.
                                final StorableAdSource _tmpSource;
                                // For example, a row with sourcehigh NULL, sourcemid 'x' and
                                // sourcelow NULL builds a source of (null, 'x', null). Only three
                                // NULLs give a null source.
                                if (!cursor.isNull(_cursorIndexOfSourceHigh)
                                        || !cursor.isNull(_cursorIndexOfSourceMedium)
                                        || !cursor.isNull(_cursorIndexOfSourceLow)) {
                                    final String _tmpHigh;
                                    if (cursor.isNull(_cursorIndexOfSourceHigh)) {
                                        _tmpHigh = null;
                                    } else {
                                        _tmpHigh = cursor.getString(_cursorIndexOfSourceHigh);
                                    }
                                    final String _tmpMedium;
                                    if (cursor.isNull(_cursorIndexOfSourceMedium)) {
                                        _tmpMedium = null;
                                    } else {
                                        _tmpMedium = cursor.getString(_cursorIndexOfSourceMedium);
                                    }
                                    final String _tmpLow;
                                    if (cursor.isNull(_cursorIndexOfSourceLow)) {
                                        _tmpLow = null;
                                    } else {
                                        _tmpLow = cursor.getString(_cursorIndexOfSourceLow);
                                    }
                                    _tmpSource = new StorableAdSource(_tmpHigh, _tmpMedium, _tmpLow);
                                } else {
                                    _tmpSource = null;
                                }
                                final StorableAdTracker _tmpTracker;
                                // If any one of the ten tracker columns is non-NULL, all ten go
                                // through the converter, including those that are NULL. Each of
                                // those NULLs is passed to deserialize as null.
                                if (!cursor.isNull(_cursorIndexOfTrackerImpression)
                                        || !cursor.isNull(_cursorIndexOfTrackerRewardClick)
                                        || !cursor.isNull(_cursorIndexOfTrackerRewardImpression)
                                        || !cursor.isNull(_cursorIndexOfTrackerSkip)
                                        || !cursor.isNull(_cursorIndexOfTrackerAdReward)
                                        || !cursor.isNull(_cursorIndexOfTrackerVideoStart)
                                        || !cursor.isNull(_cursorIndexOfTrackerVideo1stQuartile)
                                        || !cursor.isNull(_cursorIndexOfTrackerVideoMidpoint)
                                        || !cursor.isNull(_cursorIndexOfTrackerVideo3rdQuartile)
                                        || !cursor.isNull(_cursorIndexOfTrackerVideoEnd)) {
                                    final String _tmp_1;
                                    if (cursor.isNull(_cursorIndexOfTrackerImpression)) {
                                        _tmp_1 = null;
                                    } else {
                                        _tmp_1 = cursor.getString(_cursorIndexOfTrackerImpression);
                                    }
                                    final String[] _tmpImpression;
                                    // Whether a null input comes back as null depends on the
                                    // converter. When it does, the check below fails.
                                    _tmpImpression = converter.deserialize(_tmp_1);
                                    if (_tmpImpression == null) {
                                        // A null array aborts the whole read, not just this row,
                                        // with IllegalStateException. The finally block still
                                        // closes the cursor and releases the query, and the
                                        // exception reaches the caller through the continuation.
                                        throw new IllegalStateException(
                                                "Expected non-null java.lang.String[], but it was null.");
                                    }
                                    final String _tmp_2;
                                    if (cursor.isNull(_cursorIndexOfTrackerRewardClick)) {
                                        _tmp_2 = null;
                                    } else {
                                        _tmp_2 = cursor.getString(_cursorIndexOfTrackerRewardClick);
                                    }
                                    final String[] _tmpRewardClick;
                                    _tmpRewardClick = converter.deserialize(_tmp_2);
                                    if (_tmpRewardClick == null) {
                                        throw new IllegalStateException(
                                                "Expected non-null java.lang.String[], but it was null.");
                                    }
                                    final String _tmp_3;
                                    if (cursor.isNull(_cursorIndexOfTrackerRewardImpression)) {
                                        _tmp_3 = null;
                                    } else {
                                        _tmp_3 = cursor.getString(_cursorIndexOfTrackerRewardImpression);
                                    }
                                    final String[] _tmpRewardImpression;
                                    _tmpRewardImpression = converter.deserialize(_tmp_3);
                                    if (_tmpRewardImpression == null) {
                                        throw new IllegalStateException(
                                                "Expected non-null java.lang.String[], but it was null.");
                                    }
                                    final String _tmp_4;
                                    if (cursor.isNull(_cursorIndexOfTrackerSkip)) {
                                        _tmp_4 = null;
                                    } else {
                                        _tmp_4 = cursor.getString(_cursorIndexOfTrackerSkip);
                                    }
                                    final String[] _tmpSkip;
                                    _tmpSkip = converter.deserialize(_tmp_4);
                                    if (_tmpSkip == null) {
                                        throw new IllegalStateException(
                                                "Expected non-null java.lang.String[], but it was null.");
                                    }
                                    final String _tmp_5;
                                    if (cursor.isNull(_cursorIndexOfTrackerAdReward)) {
                                        _tmp_5 = null;
                                    } else {
                                        _tmp_5 = cursor.getString(_cursorIndexOfTrackerAdReward);
                                    }
                                    final String[] _tmpAdReward;
                                    _tmpAdReward = converter.deserialize(_tmp_5);
                                    if (_tmpAdReward == null) {
                                        throw new IllegalStateException(
                                                "Expected non-null java.lang.String[], but it was null.");
                                    }
                                    final String _tmp_6;
                                    if (cursor.isNull(_cursorIndexOfTrackerVideoStart)) {
                                        _tmp_6 = null;
                                    } else {
                                        _tmp_6 = cursor.getString(_cursorIndexOfTrackerVideoStart);
                                    }
                                    final String[] _tmpVideoStart;
                                    _tmpVideoStart = converter.deserialize(_tmp_6);
                                    if (_tmpVideoStart == null) {
                                        throw new IllegalStateException(
                                                "Expected non-null java.lang.String[], but it was null.");
                                    }
                                    final String _tmp_7;
                                    if (cursor.isNull(_cursorIndexOfTrackerVideo1stQuartile)) {
                                        _tmp_7 = null;
                                    } else {
                                        _tmp_7 = cursor.getString(_cursorIndexOfTrackerVideo1stQuartile);
                                    }
                                    final String[] _tmpVideo1stQuartile;
                                    _tmpVideo1stQuartile = converter.deserialize(_tmp_7);
                                    if (_tmpVideo1stQuartile == null) {
                                        throw new IllegalStateException(
                                                "Expected non-null java.lang.String[], but it was null.");
                                    }
                                    final String _tmp_8;
                                    if (cursor.isNull(_cursorIndexOfTrackerVideoMidpoint)) {
                                        _tmp_8 = null;
                                    } else {
                                        _tmp_8 = cursor.getString(_cursorIndexOfTrackerVideoMidpoint);
                                    }
                                    final String[] _tmpVideoMidpoint;
                                    _tmpVideoMidpoint = converter.deserialize(_tmp_8);
                                    if (_tmpVideoMidpoint == null) {
                                        throw new IllegalStateException(
                                                "Expected non-null java.lang.String[], but it was null.");
                                    }
                                    final String _tmp_9;
                                    if (cursor.isNull(_cursorIndexOfTrackerVideo3rdQuartile)) {
                                        _tmp_9 = null;
                                    } else {
                                        _tmp_9 = cursor.getString(_cursorIndexOfTrackerVideo3rdQuartile);
                                    }
                                    final String[] _tmpVideo3rdQuartile;
                                    _tmpVideo3rdQuartile = converter.deserialize(_tmp_9);
                                    if (_tmpVideo3rdQuartile == null) {
                                        throw new IllegalStateException(
                                                "Expected non-null java.lang.String[], but it was null.");
                                    }
                                    final String _tmp_10;
                                    if (cursor.isNull(_cursorIndexOfTrackerVideoEnd)) {
                                        _tmp_10 = null;
                                    } else {
                                        _tmp_10 = cursor.getString(_cursorIndexOfTrackerVideoEnd);
                                    }
                                    final String[] _tmpVideoEnd;
                                    _tmpVideoEnd = converter.deserialize(_tmp_10);
                                    if (_tmpVideoEnd == null) {
                                        throw new IllegalStateException(
                                                "Expected non-null java.lang.String[], but it was null.");
                                    }
                                    // The ten arrays are passed in the same order the columns were
                                    // read, which matches the insert positions 10 to 19.
                                    _tmpTracker = new StorableAdTracker(_tmpImpression, _tmpRewardClick,
                                            _tmpRewardImpression, _tmpSkip, _tmpAdReward, _tmpVideoStart,
                                            _tmpVideo1stQuartile, _tmpVideoMidpoint, _tmpVideo3rdQuartile,
                                            _tmpVideoEnd);
                                } else {
                                    _tmpTracker = null;
                                }
                                final AdConfig _tmpConfig;
                                // Any non-NULL column among the six config columns, including the
                                // nested skip and prompt ones, makes a config be built.
                                if (!cursor.isNull(_cursorIndexOfConfigCpi)
                                        || !cursor.isNull(_cursorIndexOfConfigAudioMuted)
                                        || !cursor.isNull(_cursorIndexOfConfigSkipCountdown)
                                        || !cursor.isNull(_cursorIndexOfConfigSkipDelay)
                                        || !cursor.isNull(_cursorIndexOfConfigPromptPlayback)
                                        || !cursor.isNull(_cursorIndexOfConfigPromptDismiss)) {
                                    final double _tmpCpi;
                                    // cpi and audioMuted are read without null checks. The insert
                                    // always writes both whenever a config is present.
                                    _tmpCpi = cursor.getDouble(_cursorIndexOfConfigCpi);
                                    final boolean _tmpAudioMuted;
                                    final int _tmp_11;
                                    _tmp_11 = cursor.getInt(_cursorIndexOfConfigAudioMuted);
                                    _tmpAudioMuted = _tmp_11 != 0;
                                    final StorableAdSkip _tmpSkip_1;
                                    // A skip is built if either of its columns is non-NULL. The
                                    // insert writes both or neither.
                                    if (!cursor.isNull(_cursorIndexOfConfigSkipCountdown)
                                            || !cursor.isNull(_cursorIndexOfConfigSkipDelay)) {
                                        final int _tmpCountdown;
                                        _tmpCountdown = cursor.getInt(_cursorIndexOfConfigSkipCountdown);
                                        final int _tmpDelay;
                                        _tmpDelay = cursor.getInt(_cursorIndexOfConfigSkipDelay);
                                        _tmpSkip_1 = new StorableAdSkip(_tmpCountdown, _tmpDelay);
                                    } else {
                                        _tmpSkip_1 = null;
                                    }
                                    final StorableAdPrompt _tmpPrompt;
                                    // Like skip, a prompt is built if either flag column is
                                    // non-NULL, and each flag becomes true for any non-zero value.
                                    if (!cursor.isNull(_cursorIndexOfConfigPromptPlayback)
                                            || !cursor.isNull(_cursorIndexOfConfigPromptDismiss)) {
                                        final boolean _tmpPlayback;
                                        final int _tmp_12;
                                        _tmp_12 = cursor.getInt(_cursorIndexOfConfigPromptPlayback);
                                        _tmpPlayback = _tmp_12 != 0;
                                        final boolean _tmpDismiss;
                                        final int _tmp_13;
                                        _tmp_13 = cursor.getInt(_cursorIndexOfConfigPromptDismiss);
                                        _tmpDismiss = _tmp_13 != 0;
                                        _tmpPrompt = new StorableAdPrompt(_tmpPlayback, _tmpDismiss);
                                    } else {
                                        _tmpPrompt = null;
                                    }
                                    // The constructor order is cpi, skip, prompt, audioMuted,
                                    // which differs from the column order. Swapping two of these
                                    // arguments would still compile where their types match.
                                    _tmpConfig = new AdConfig(_tmpCpi, _tmpSkip_1, _tmpPrompt, _tmpAudioMuted);
                                } else {
                                    _tmpConfig = null;
                                }
                                final StorableAdAuction _tmpAuction;
                                // An auction is built if any of its three columns is non-NULL.
                                // bidCpi and bidCpm are read without null checks because a stored
                                // auction always writes them.
                                if (!cursor.isNull(_cursorIndexOfAuctionBidCpi)
                                        || !cursor.isNull(_cursorIndexOfAuctionBidCpm)
                                        || !cursor.isNull(_cursorIndexOfAuctionPlatform)) {
                                    final double _tmpBidCpi;
                                    _tmpBidCpi = cursor.getDouble(_cursorIndexOfAuctionBidCpi);
                                    final int _tmpBidCpm;
                                    _tmpBidCpm = cursor.getInt(_cursorIndexOfAuctionBidCpm);
                                    final String _tmpPlatform;
                                    if (cursor.isNull(_cursorIndexOfAuctionPlatform)) {
                                        _tmpPlatform = null;
                                    } else {
                                        _tmpPlatform = cursor.getString(_cursorIndexOfAuctionPlatform);
                                    }
                                    _tmpAuction = new StorableAdAuction(_tmpBidCpi, _tmpBidCpm, _tmpPlatform);
                                } else {
                                    _tmpAuction = null;
                                }
                                final StorableTargetApp _tmpTargetApp;
                                // A target app is built when at least one of its three strings is
                                // non-NULL. The fields that are NULL stay null.
                                if (!cursor.isNull(_cursorIndexOfTargetAppStoreId)
                                        || !cursor.isNull(_cursorIndexOfTargetAppIconUrl)
                                        || !cursor.isNull(_cursorIndexOfTargetAppStoreName)) {
                                    final String _tmpStoreId;
                                    if (cursor.isNull(_cursorIndexOfTargetAppStoreId)) {
                                        _tmpStoreId = null;
                                    } else {
                                        _tmpStoreId = cursor.getString(_cursorIndexOfTargetAppStoreId);
                                    }
                                    final String _tmpIconUrl;
                                    if (cursor.isNull(_cursorIndexOfTargetAppIconUrl)) {
                                        _tmpIconUrl = null;
                                    } else {
                                        _tmpIconUrl = cursor.getString(_cursorIndexOfTargetAppIconUrl);
                                    }
                                    final String _tmpStoreName;
                                    if (cursor.isNull(_cursorIndexOfTargetAppStoreName)) {
                                        _tmpStoreName = null;
                                    } else {
                                        _tmpStoreName = cursor.getString(_cursorIndexOfTargetAppStoreName);
                                    }
                                    _tmpTargetApp = new StorableTargetApp(_tmpStoreId, _tmpIconUrl, _tmpStoreName);
                                } else {
                                    _tmpTargetApp = null;
                                }
                                final StorableAdAsset _tmpAsset;
                                // Because the insert always writes isMissing for a present asset,
                                // a stored asset always passes this check.
                                if (!cursor.isNull(_cursorIndexOfAssetIsMissing)
                                        || !cursor.isNull(_cursorIndexOfAssetContentPath)
                                        || !cursor.isNull(_cursorIndexOfAssetAssetPath)) {
                                    final boolean _tmpIsMissing;
                                    final int _tmp_14;
                                    _tmp_14 = cursor.getInt(_cursorIndexOfAssetIsMissing);
                                    _tmpIsMissing = _tmp_14 != 0;
                                    final String _tmpContentPath;
                                    if (cursor.isNull(_cursorIndexOfAssetContentPath)) {
                                        _tmpContentPath = null;
                                    } else {
                                        _tmpContentPath = cursor.getString(_cursorIndexOfAssetContentPath);
                                    }
                                    final String _tmpAssetPath;
                                    if (cursor.isNull(_cursorIndexOfAssetAssetPath)) {
                                        _tmpAssetPath = null;
                                    } else {
                                        _tmpAssetPath = cursor.getString(_cursorIndexOfAssetAssetPath);
                                    }
                                    _tmpAsset = new StorableAdAsset(_tmpIsMissing, _tmpContentPath, _tmpAssetPath);
                                } else {
                                    _tmpAsset = null;
                                }
                                // The argument order differs from the column order: campaignId and
                                // isOutdated are passed last, after asset.
                                _item = new StorableAdvertising(_tmpId, _tmpType, _tmpContentType, _tmpDuration,
                                        _tmpSource, _tmpTracker, _tmpConfig, _tmpAuction, _tmpTargetApp,
                                        _tmpAsset, _tmpCampaignId, _tmpIsOutdated);
                                _result.add(_item);
                            }
                            return _result;
                        } finally {
                            // The cursor is closed and the pooled query released whether the loop
                            // completes or a tracker conversion throws.
                            cursor.close();
                            query.release();
                        }
                    }
                }, continuation);
    }

    @Override
    public Object deleteByIds(
            final List<String> ids,
            final Continuation<? super Unit> continuation
    ) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
                _stringBuilder.append("DELETE FROM StorableAdvertising WHERE id IN (");
                final int _inputSize = ids.size();
                // appendPlaceholders writes as many comma-separated question marks as there are
                // ids.
                StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
                _stringBuilder.append(")");
                final String _sql = _stringBuilder.toString();
                // The statement is compiled on every call rather than held as a
                // SharedSQLiteStatement, because its text changes with the list size.
                final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
                // SQLite parameters are numbered from 1, so the first id binds to 1 and the n-th
                // to n, in the same order as the placeholders.
                int _argIndex = 1;
                for (final String _item : ids) {
                    // A null id binds NULL, which never matches under IN, so it deletes nothing. A
                    // duplicate id just repeats a placeholder, and the matching row is still
                    // deleted once.
                    if (_item == null) {
                        _stmt.bindNull(_argIndex);
                    } else {
                        _stmt.bindString(_argIndex, _item);
                    }
                    _argIndex++;
                }
                // Binding happens before the transaction begins, and only the execution runs
                // inside it. If execution throws, endTransaction runs without the success mark and
                // the delete is rolled back.
                database.beginTransaction();
                try {
                    // executeUpdateDelete returns the number of deleted rows. That count is
                    // dropped, and Unit is returned whether zero or many rows matched.
                    _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }
}
