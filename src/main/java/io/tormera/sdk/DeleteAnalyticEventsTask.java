/*
 * Deletes a batch of stored analytic events through the DAO's delete adapter within a single
 * database transaction, returning Kotlin's Unit as the Callable result.
 */
package io.tormera.sdk;

import io.tormera.sdk.internal.storage.database.StorableAnalyticEvent;

import java.util.concurrent.Callable;

import kotlin.Unit;

public class DeleteAnalyticEventsTask implements Callable {
    public final AnalyticEventDaoImpl dao;
    public final StorableAnalyticEvent[] events;

    public DeleteAnalyticEventsTask(AnalyticEventDaoImpl dao, StorableAnalyticEvent[] events) {
        this.dao = dao;
        this.events = events;
    }

    @Override
    public Object call() throws Exception {
        dao.database.beginTransaction();

        try {
            dao.deleteAdapter.handleMultiple(events);
            // Reached only when handleMultiple does not throw; otherwise endTransaction in the
            // finally block ends the transaction without committing, so no event is deleted.
            dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            dao.database.endTransaction();
        }
    }
}
