package io.tormera.sdk;

import io.tormera.sdk.internal.storage.database.StorableAdvertisingEvent;

public abstract class SessionDao extends ListStore<StorableAdvertisingEvent> {
}
