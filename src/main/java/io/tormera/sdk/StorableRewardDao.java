/*
 * Reads and writes StorableReward rows in a Room database: insertAll adds or replaces rows,
 * deleteAll removes given entities by id, deleteByIds removes a list of ids, clear empties the
 * table, and fetchAll returns every row oldest first. The advertising field is kept as a JSON text
 * column, written by insertAdapter and parsed in fetchAll with the same Gson instance. Every
 * method hands a Callable to CoroutinesRoom.execute; writes pass inTransaction true and open their
 * own explicit transaction, the read does not. DeleteRewardsCallable and InsertRewardsCallable
 * reach into database, insertAdapter and deleteAdapter directly, so those fields must stay visible
 * to the package.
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

import io.tormera.sdk.internal.storage.database.StorableReward;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class StorableRewardDao extends RewardDao {

    /**
     * Shared by insert and fetch so the advertising JSON written by one parses back in the other.
     */
    public final GsonHolder jsonConverter = new GsonHolder();
    public final RoomDatabase database;
    public final EntityInsertionAdapter<StorableReward> insertAdapter;
    public final EntityDeletionOrUpdateAdapter<StorableReward> deleteAdapter;
    public final SharedSQLiteStatement deleteAllStatement;

    public StorableRewardDao(RoomDatabase db) {
        super();
        database = db;
        // Binds values in placeholder order id, adType, claimed, timestamp, advertising; INSERT OR
        // REPLACE swaps out a conflicting row rather than failing.
        insertAdapter = new EntityInsertionAdapter<StorableReward>(db) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `StorableReward` (`id`,`adType`,`claimed`,`timestamp`,`advertising`) VALUES (?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, StorableReward value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                if (value.adType == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.adType);
                }
                // SQLite has no boolean type, so claimed is stored as 1 or 0 and fetchAll reads
                // any nonzero value as true.
                final int _tmp = value.claimed ? 1 : 0;
                stmt.bindLong(3, _tmp);
                stmt.bindLong(4, value.timestamp);
                final Advertising _advertising = value.advertising;
                // A null advertising becomes SQL NULL, and fetchAll throws IllegalStateException
                // when it reads such a row.
                final String _tmp_1 = _advertising == null ? null : jsonConverter.gson.toJson(_advertising);
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp_1);
                }
            }
        };
        // Rows are matched on id alone; other fields of the passed entity are ignored, and an id
        // with no row deletes nothing.
        deleteAdapter = new EntityDeletionOrUpdateAdapter<StorableReward>(db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `StorableReward` WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, StorableReward value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
            }
        };
        // Room compiles this statement once and lends it out; every acquire must be paired with
        // release, as clear does.
        deleteAllStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM StorableReward";
                return _query;
            }
        };
    }

    @Override
    public Object deleteAll(
            final StorableReward[] rewards,
            final Continuation<? super Unit> $completion) {
        // Removes only the given entities, matched by id; clear is the method that empties the
        // table.
        return CoroutinesRoom.execute(database, true, new DeleteRewardsCallable(this, rewards), $completion);
    }

    @Override
    public Object clear(final Continuation<? super Unit> arg0) {
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it goes back even when the delete throws.
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
                database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    deleteAllStatement.release(_stmt);
                }
            }
        }, arg0);
    }

    @Override
    public Object insertAll(
            final StorableReward[] rewards,
            final Continuation<? super Unit> $completion) {
        // Runs InsertRewardsCallable in a write transaction; existing rows with a clashing key are
        // replaced.
        return CoroutinesRoom.execute(database, true, new InsertRewardsCallable(this, rewards), $completion);
    }

    @Override
    public Object fetchAll(final Continuation<? super List<StorableReward>> arg0) {
        // Rows come back oldest timestamp first; the query has no arguments, hence the 0 passed to
        // acquire.
        final String _sql = "SELECT * FROM StorableReward ORDER BY timestamp ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // Passing false runs the read without wrapping it in a transaction.
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<StorableReward>>() {
            @Override
            public List<StorableReward> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Column positions are looked up by name once, before the loop; a missing
                    // column throws instead of reading the wrong field.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfAdType = CursorUtil.getColumnIndexOrThrow(_cursor, "adType");
                    final int _cursorIndexOfClaimed = CursorUtil.getColumnIndexOrThrow(_cursor, "claimed");
                    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    final int _cursorIndexOfAdvertising = CursorUtil.getColumnIndexOrThrow(_cursor, "advertising");
                    // Sized to the cursor's row count so the list never grows while filling.
                    final List<StorableReward> _result = new ArrayList<StorableReward>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final StorableReward _item;
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpAdType;
                        if (_cursor.isNull(_cursorIndexOfAdType)) {
                            _tmpAdType = null;
                        } else {
                            _tmpAdType = _cursor.getString(_cursorIndexOfAdType);
                        }
                        final boolean _tmpClaimed;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfClaimed);
                        // Example: a stored 1 becomes true, 0 becomes false.
                        _tmpClaimed = _tmp != 0;
                        final long _tmpTimestamp;
                        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        final String _tmpAdvertising;
                        if (_cursor.isNull(_cursorIndexOfAdvertising)) {
                            _tmpAdvertising = null;
                        } else {
                            _tmpAdvertising = _cursor.getString(_cursorIndexOfAdvertising);
                        }
                        // A NULL column, or the JSON text null which Gson parses to null, leaves
                        // no Advertising, and the check below then aborts the whole fetch.
                        final Advertising _tmp_1 = _tmpAdvertising == null
                                ? null
                                : jsonConverter.gson.fromJson(_tmpAdvertising, Advertising.class);
                        if (_tmp_1 == null) {
                            throw new IllegalStateException("Expected non-null io.tormera.sdk.internal.model.Advertising, but it was null.");
                        }
                        // Constructor argument order mirrors the column order id, adType, claimed,
                        // timestamp, advertising.
                        _item = new StorableReward(_tmpId,_tmpAdType,_tmpClaimed,_tmpTimestamp,_tmp_1);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Runs on success and on failure, closing the cursor and returning the query
                    // object to Room's pool; neither may be used afterwards.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, arg0);
    }

    @Override
    public Object deleteByIds(final List<String> ids, final Continuation<? super Unit> arg1) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The SQL is built per call because the placeholder count follows the list size;
                // for ids [a, b, c] it reads DELETE FROM StorableReward WHERE id IN (?,?,?).
                final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
                _stringBuilder.append("DELETE FROM StorableReward WHERE id IN (");
                final int _inputSize = ids.size();
                StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
                _stringBuilder.append(")");
                final String _sql = _stringBuilder.toString();
                // Compiled fresh each call rather than shared, since its text differs with the
                // list length.
                final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
                // SQLite bind positions start at 1, so the three ids above bind to positions 1, 2
                // and 3 in list order.
                int _argIndex = 1;
                for (String _item : ids) {
                    if (_item == null) {
                        _stmt.bindNull(_argIndex);
                    } else {
                        _stmt.bindString(_argIndex, _item);
                    }
                    _argIndex++;
                }
                // Only the execution runs inside the transaction; a throw skips
                // setTransactionSuccessful and endTransaction rolls the delete back.
                database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, arg1);
    }
}
