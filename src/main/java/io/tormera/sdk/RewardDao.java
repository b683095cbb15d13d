/*
 * A list store of stored reward rows, adding no members of its own.
 */
package io.tormera.sdk;

import io.tormera.sdk.internal.storage.database.StorableReward;

public abstract class RewardDao extends ListStore<StorableReward> {
}
