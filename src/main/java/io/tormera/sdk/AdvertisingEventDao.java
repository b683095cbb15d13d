/*
 * Abstract ListStore of StorableAdvertisingEvent rows that adds no members of its own.
 */
package io.tormera.sdk;

import io.tormera.sdk.internal.storage.database.StorableAdvertisingEvent;

public abstract class AdvertisingEventDao extends ListStore<StorableAdvertisingEvent> {
}
