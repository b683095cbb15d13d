package io.tormera.sdk;

import io.tormera.sdk.internal.storage.database.StorableAnalyticEvent;

public abstract class EventDao extends ListStore<StorableAnalyticEvent> {
}
