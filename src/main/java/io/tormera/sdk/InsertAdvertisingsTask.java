/*
 * Inserts a batch of advertisings through the DAO's insert adapter inside one database
 * transaction, and returns Kotlin's Unit as the Callable result.
 */
package io.tormera.sdk;

import io.tormera.sdk.internal.storage.database.StorableAdvertising;

import java.util.concurrent.Callable;

import kotlin.Unit;

public class InsertAdvertisingsTask implements Callable {
    public final StorableAdvertisingDao dao;
    public final StorableAdvertising[] advertisings;

    public InsertAdvertisingsTask(StorableAdvertisingDao dao, StorableAdvertising[] advertisings) {
        this.dao = dao;
        this.advertisings = advertisings;
    }

    @Override
    public Object call() throws Exception {
        dao.database.beginTransaction();

        try {
            dao.insertAdapter.insert(advertisings);
            // Success is marked only after the insert returns; if it throws, endTransaction in the
            // finally block rolls back, so a partly inserted batch is not kept.
            dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            dao.database.endTransaction();
        }
    }
}
