/*
 * Typed ListStore of StorableAnalyticEvent that adds no members of its own.
 */
package io.tormera.sdk;

import io.tormera.sdk.internal.storage.database.StorableAnalyticEvent;

public abstract class AnalyticEventDao extends ListStore<StorableAnalyticEvent> {
}
