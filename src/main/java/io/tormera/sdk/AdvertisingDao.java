/*
 * A ListStore of StorableAdvertising entries that adds no members of its own.
 */
package io.tormera.sdk;

import io.tormera.sdk.internal.storage.database.StorableAdvertising;

public abstract class AdvertisingDao extends ListStore<StorableAdvertising> {
}
