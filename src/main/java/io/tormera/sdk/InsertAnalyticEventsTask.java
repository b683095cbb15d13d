package io.tormera.sdk;

import io.tormera.sdk.internal.storage.database.StorableAnalyticEvent;

import java.util.concurrent.Callable;

import kotlin.Unit;

public class InsertAnalyticEventsTask implements Callable {
    public final AnalyticEventDao2 dao;
    public final StorableAnalyticEvent[] events;

    public InsertAnalyticEventsTask(AnalyticEventDao2 dao, StorableAnalyticEvent[] events) {
        this.dao = dao;
        this.events = events;
    }

    @Override
    public Object call() throws Exception {
        dao.database.beginTransaction();

        try {
            dao.insertAdapter.insert(events);
            dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            dao.database.endTransaction();
        }
    }
}
