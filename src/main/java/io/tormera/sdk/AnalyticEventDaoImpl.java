/*
 * Stores StorableAnalyticEvent rows in Room. Each method wraps its SQL work in a Callable for
 * CoroutinesRoom.execute, which resumes the caller's continuation when the work finishes. Writes
 * pass inTransaction true, and clear and deleteByIds also wrap their statement in an explicit
 * transaction. fetchAll reads outside one. Statements are built once in the constructor and
 * exposed as public fields, so task objects such as InsertAnalyticEventsTask and
 * DeleteAnalyticEventsTask are handed this DAO.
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

import io.tormera.sdk.internal.storage.database.StorableAnalyticEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class AnalyticEventDaoImpl extends AnalyticEventDao {
    /**
     * Used by the adapters and statements below and, through this public field, by task objects
     * given this DAO.
     */
    public final RoomDatabase database;
    /**
     * The bind order below must match the six-column list in its query.
     */
    public final EntityInsertionAdapter<StorableAnalyticEvent> insertAdapter;
    public final EntityDeletionOrUpdateAdapter<StorableAnalyticEvent> deleteAdapter;
    /**
     * One compiled statement shared across calls; clear pairs each acquire with a release.
     */
    public final SharedSQLiteStatement clearStatement;

    public AnalyticEventDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<StorableAnalyticEvent>(database) {

            @Override
            public String createQuery() {
                // With OR REPLACE, an event that collides on a unique or primary key overwrites
                // the stored row instead of raising a constraint error.
                return "INSERT OR REPLACE INTO `StorableAnalyticEvent` (`id`,`name`,`timestamp`,`sessionId`,`cookieId`,`payload`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, StorableAnalyticEvent value) {
                // Positions follow the query's column list: 1 id, 2 name, 3 timestamp, 4
                // sessionId, 5 cookieId, 6 payload. payload is last here, so the order differs
                // from the advertising table. A null string is bound as SQL NULL.
                if (value.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.id);
                }
                if (value.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.name);
                }
                // timestamp is bound as a long with no null branch.
                statement.bindLong(3, value.timestamp);
                if (value.sessionId == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.sessionId);
                }
                if (value.cookieId == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.cookieId);
                }
                if (value.payload == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.payload);
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<StorableAnalyticEvent>(database) {

            @Override
            public String createQuery() {
                // Matches on id alone, so every other field of the event passed in plays no part.
                // A null id matches no row, since id = NULL is never true.
                return "DELETE FROM `StorableAnalyticEvent` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, StorableAnalyticEvent value) {
                if (value.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.id);
                }
            }
        };
        this.clearStatement = new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                // Without a WHERE clause this empties the whole table.
                String query = "DELETE FROM StorableAnalyticEvent";
                return query;
            }
        };
    }

    @Override
    public Object insertAll(final StorableAnalyticEvent[] events,
            Continuation<? super Unit> continuation) {
        // The true flag sends the task to Room's transaction dispatcher together with this DAO and
        // the events array.
        return CoroutinesRoom.execute(database, true, new InsertAnalyticEventsTask(this, events), continuation);
    }

    @Override
    public Object clear(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {

            @Override
            public Unit call() throws Exception {
                // The statement is acquired outside the try, and its release sits in the finally
                // after endTransaction, so it is returned whether or not the delete succeeds.
                SupportSQLiteStatement _stmt = clearStatement.acquire();
                database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    // Commits only when reached; a throw from executeUpdateDelete skips it, and
                    // endTransaction then rolls the delete back.
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    clearStatement.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(final StorableAnalyticEvent[] events,
            Continuation<? super Unit> continuation) {
        // DeleteAnalyticEventsTask receives this DAO and the array and runs on the transaction
        // dispatcher.
        return CoroutinesRoom.execute(database, true, new DeleteAnalyticEventsTask(this, events), continuation);
    }

    @Override
    public Object fetchAll(Continuation<? super List<StorableAnalyticEvent>> continuation) {
        // Oldest first by timestamp; ties have no guaranteed order.
        final String _sql = "SELECT * FROM StorableAnalyticEvent ORDER BY timestamp ASC";
        // Pooled query with no bind arguments, released in the finally after the cursor closes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // The false flag keeps this read out of a transaction.
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<StorableAnalyticEvent>>() {

            @Override
            public List<StorableAnalyticEvent> call() throws Exception {
                // With false, the cursor is used as returned and not copied into memory first.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Column indexes are resolved by name once per call; a missing column makes
                    // getColumnIndexOrThrow throw before any row is read.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
                    final int _cursorIndexOfCookieId = CursorUtil.getColumnIndexOrThrow(_cursor, "cookieId");
                    final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
                    // The capacity comes from the row count; no rows gives an empty list rather
                    // than null.
                    final List<StorableAnalyticEvent> _result = new ArrayList<StorableAnalyticEvent>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _tmpId;
                        // Each nullable text column is checked with isNull first, so SQL NULL
                        // becomes a Java null.
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final long _tmpTimestamp;
                        // timestamp is read with getLong and no isNull check.
                        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        final String _tmpSessionId;
                        if (_cursor.isNull(_cursorIndexOfSessionId)) {
                            _tmpSessionId = null;
                        } else {
                            _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
                        }
                        final String _tmpCookieId;
                        if (_cursor.isNull(_cursorIndexOfCookieId)) {
                            _tmpCookieId = null;
                        } else {
                            _tmpCookieId = _cursor.getString(_cursorIndexOfCookieId);
                        }
                        final String _tmpPayload;
                        if (_cursor.isNull(_cursorIndexOfPayload)) {
                            _tmpPayload = null;
                        } else {
                            _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
                        }
                        // Positional constructor call; the argument order must match
                        // StorableAnalyticEvent's parameters.
                        StorableAnalyticEvent _item = new StorableAnalyticEvent(_tmpId,_tmpName,_tmpTimestamp,_tmpSessionId,_tmpCookieId,_tmpPayload);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor closes first, then the pooled query goes back, on both the normal
                    // and the exception path.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteByIds(final List<String> ids,
            Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {

            @Override
            public Unit call() throws Exception {
                StringBuilder _stringBuilder = StringUtil.newStringBuilder();
                _stringBuilder.append("DELETE FROM StorableAnalyticEvent WHERE id IN (");
                // Writes one ? per id, joined by commas. Two ids give DELETE FROM
                // StorableAnalyticEvent WHERE id IN (?,?).
                StringUtil.appendPlaceholders(_stringBuilder, ids.size());
                _stringBuilder.append(")");
                String _sql = _stringBuilder.toString();
                // A fresh statement per call, since the SQL text depends on how many ids were
                // passed.
                SupportSQLiteStatement _stmt = database.compileStatement(_sql);
                int _argIndex = 1;
                // Arguments are bound from index 1 in list order to line up with the placeholders.
                // Null entries are bound as NULL and delete nothing.
                for (String _item : ids) {
                    if (_item == null) {
                        _stmt.bindNull(_argIndex);
                    } else {
                        _stmt.bindString(_argIndex, _item);
                    }
                    _argIndex++;
                }
                // The transaction covers only the execute; the SQL is built and bound before it
                // opens.
                database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return kotlin.Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }
}
