/*
 * Stores StorableAdvertisingEvent rows in Room through suspending calls. Each public method hands
 * a Callable to CoroutinesRoom.execute, which runs it on Room's executors and resumes the
 * continuation with the result. Writes pass inTransaction true, and clear, deleteByIds and the
 * delete task also open their own transaction inside. fetchAll reads without one. The constructor
 * builds the insert, delete and clear statements once, and DeleteAdvertisingEventsTask reaches the
 * database and delete adapter through the public fields.
 */
package io.tormera.sdk;

// Room DAO of table StorableAdvertisingEvent, written in the shape of the hand-written AnalyticEventDaoImpl.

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

import io.tormera.sdk.internal.storage.database.StorableAdvertisingEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class AdvertisingEventDaoImpl extends AdvertisingEventDao {
    /**
     * Shared with the adapters and with DeleteAdvertisingEventsTask, which begins and ends
     * transactions on it directly.
     */
    public final RoomDatabase database;
    /**
     * Public, so task objects built with this DAO can reach it; its bind positions must stay in
     * step with the column list in its query.
     */
    public final EntityInsertionAdapter<StorableAdvertisingEvent> insertAdapter;
    public final EntityDeletionOrUpdateAdapter<StorableAdvertisingEvent> deleteAdapter;
    /**
     * Compiled once and reused; every acquire needs a matching release, as clear does in its
     * finally block.
     */
    public final SharedSQLiteStatement clearStatement;

    public AdvertisingEventDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<StorableAdvertisingEvent>(database) {

            @Override
            public String createQuery() {
                // With OR REPLACE, a row that collides with an existing one on a unique or primary
                // key replaces the old row instead of failing the insert.
                return "INSERT OR REPLACE INTO `StorableAdvertisingEvent` (`id`,`adId`,`timestamp`,`eventType`,`tracker`,`payload`,`sessionId`,`cookieId`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, StorableAdvertisingEvent value) {
                // Bind positions are 1-based and follow the column list: 1 id, 2 adId, 3
                // timestamp, 4 eventType, 5 tracker, 6 payload, 7 sessionId, 8 cookieId. Each
                // nullable string that is null is bound with bindNull, so the column stores SQL
                // NULL.
                if (value.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.id);
                }
                if (value.adId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.adId);
                }
                // timestamp has no null branch and is always written as an integer.
                statement.bindLong(3, value.timestamp);
                if (value.eventType == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.eventType);
                }
                if (value.tracker == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.tracker);
                }
                if (value.payload == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.payload);
                }
                if (value.sessionId == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.sessionId);
                }
                if (value.cookieId == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.cookieId);
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<StorableAdvertisingEvent>(database) {

            @Override
            public String createQuery() {
                // Only the id is bound, so the other fields of the passed event are ignored. An
                // event whose id is null deletes nothing, because id = NULL is never true in SQL.
                return "DELETE FROM `StorableAdvertisingEvent` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, StorableAdvertisingEvent value) {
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
                // There is no WHERE clause, so every row in the table is removed.
                String query = "DELETE FROM StorableAdvertisingEvent";
                return query;
            }
        };
    }

    @Override
    public Object insertAll(final StorableAdvertisingEvent[] events,
            Continuation<? super Unit> continuation) {
        // The true flag runs the task on Room's transaction dispatcher; the task gets this DAO and
        // the array as passed.
        return CoroutinesRoom.execute(database, true, new InsertAdvertisingEventsTask(this, events), continuation);
    }

    @Override
    public Object clear(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {

            @Override
            public Unit call() throws Exception {
                // The statement is acquired before the transaction and released in the finally
                // after endTransaction, so it returns to the pool even when the delete throws.
                SupportSQLiteStatement _stmt = clearStatement.acquire();
                database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    // Marking success before endTransaction commits the delete. If
                    // executeUpdateDelete throws, this step is skipped and endTransaction rolls
                    // back.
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
    public Object deleteAll(final StorableAdvertisingEvent[] events,
            Continuation<? super Unit> continuation) {
        // DeleteAdvertisingEventsTask deletes each event by id inside one transaction.
        return CoroutinesRoom.execute(database, true, new DeleteAdvertisingEventsTask(this, events), continuation);
    }

    @Override
    public Object fetchAll(Continuation<? super List<StorableAdvertisingEvent>> continuation) {
        // Returns oldest first. Rows with equal timestamps come back in an order SQLite does not
        // promise.
        final String _sql = "SELECT * FROM StorableAdvertisingEvent ORDER BY timestamp ASC";
        // Pooled query with zero bind arguments; it is released in the finally below, after the
        // cursor closes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // The false flag runs this read outside a transaction.
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<StorableAdvertisingEvent>>() {

            @Override
            public List<StorableAdvertisingEvent> call() throws Exception {
                // With false as the third argument, DBUtil does not copy the cursor into memory
                // before returning it.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Indexes are looked up by name once, before the loop. getColumnIndexOrThrow
                    // throws if a name is absent from the result.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "adId");
                    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
                    final int _cursorIndexOfTracker = CursorUtil.getColumnIndexOrThrow(_cursor, "tracker");
                    final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
                    final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
                    final int _cursorIndexOfCookieId = CursorUtil.getColumnIndexOrThrow(_cursor, "cookieId");
                    // The list is presized to the row count; an empty table yields an empty list,
                    // never null.
                    final List<StorableAdvertisingEvent> _result = new ArrayList<StorableAdvertisingEvent>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        // Each text column turns SQL NULL into a Java null instead of calling
                        // getString on it.
                        final String _tmpId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
                        final String _tmpAdId = _cursor.isNull(_cursorIndexOfAdId) ? null : _cursor.getString(_cursorIndexOfAdId);
                        final long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        final String _tmpEventType = _cursor.isNull(_cursorIndexOfEventType) ? null : _cursor.getString(_cursorIndexOfEventType);
                        final String _tmpTracker = _cursor.isNull(_cursorIndexOfTracker) ? null : _cursor.getString(_cursorIndexOfTracker);
                        final String _tmpPayload = _cursor.isNull(_cursorIndexOfPayload) ? null : _cursor.getString(_cursorIndexOfPayload);
                        final String _tmpSessionId = _cursor.isNull(_cursorIndexOfSessionId) ? null : _cursor.getString(_cursorIndexOfSessionId);
                        final String _tmpCookieId = _cursor.isNull(_cursorIndexOfCookieId) ? null : _cursor.getString(_cursorIndexOfCookieId);
                        // Arguments are positional, so this order must match the
                        // StorableAdvertisingEvent constructor.
                        StorableAdvertisingEvent _item = new StorableAdvertisingEvent(_tmpId,_tmpAdId,_tmpTimestamp,_tmpEventType,_tmpTracker,_tmpPayload,_tmpSessionId,_tmpCookieId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed before the pooled query is released, on success and on
                    // failure alike.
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
                _stringBuilder.append("DELETE FROM StorableAdvertisingEvent WHERE id IN (");
                // Adds one placeholder per id. For ids [a, b, c] the SQL becomes DELETE FROM
                // StorableAdvertisingEvent WHERE id IN (?,?,?).
                StringUtil.appendPlaceholders(_stringBuilder, ids.size());
                _stringBuilder.append(")");
                String _sql = _stringBuilder.toString();
                // Compiled on every call because the placeholder count changes with the list size.
                SupportSQLiteStatement _stmt = database.compileStatement(_sql);
                int _argIndex = 1;
                // Binds in list order from index 1 to match the placeholders. A null id is bound
                // as NULL and matches no row.
                for (String _item : ids) {
                    if (_item == null) {
                        _stmt.bindNull(_argIndex);
                    } else {
                        _stmt.bindString(_argIndex, _item);
                    }
                    _argIndex++;
                }
                // Only the execution runs inside the transaction; building and binding the SQL
                // happen before it.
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
