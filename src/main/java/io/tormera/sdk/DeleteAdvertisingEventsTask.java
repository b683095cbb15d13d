/*
 * Callable that deletes a batch of advertising events by id through the DAO's delete adapter
 * inside one transaction, returning Unit. If any delete throws, setTransactionSuccessful is
 * skipped and endTransaction rolls back the whole batch.
 */
package io.tormera.sdk;

import io.tormera.sdk.internal.storage.database.StorableAdvertisingEvent;

import java.util.concurrent.Callable;

import kotlin.Unit;

public class DeleteAdvertisingEventsTask implements Callable {
    public final AdvertisingEventDaoImpl dao;
    public final StorableAdvertisingEvent[] events;

    public DeleteAdvertisingEventsTask(AdvertisingEventDaoImpl dao, StorableAdvertisingEvent[] events) {
        this.dao = dao;
        this.events = events;
    }

    @Override
    public Object call() throws Exception {
        dao.database.beginTransaction();

        try {
            dao.deleteAdapter.handleMultiple(events);
            dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            dao.database.endTransaction();
        }
    }
}
