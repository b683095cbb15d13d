/*
 * Callable that inserts a batch of rewards through the DAO's insertAdapter, which uses INSERT OR
 * REPLACE, within one explicit transaction.
 */
package io.tormera.sdk;

import io.tormera.sdk.internal.storage.database.StorableReward;

import java.util.concurrent.Callable;

import kotlin.Unit;

public class InsertRewardsCallable implements Callable<Unit> {

    public final StorableReward[] rewards;
    public final StorableRewardDao dao;

    public InsertRewardsCallable(StorableRewardDao dao, StorableReward[] rewards) {
        this.dao = dao;
        this.rewards = rewards;
    }

    /**
     * If insert throws, the success mark is skipped and the endTransaction in finally rolls back
     * every row of the batch.
     */
    public Unit call() throws Exception {
        this.dao.database.beginTransaction();
        try {
            this.dao.insertAdapter.insert(this.rewards);
            this.dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            this.dao.database.endTransaction();
        }
    }
}
