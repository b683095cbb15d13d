/*
 * Keeps a store of queued objects: drain snapshots the store's list under its lock into a new
 * list, and returns normally only when the snapshot is empty, otherwise it throws
 * ClassCastException.
 */
package com.elvovia.ad.internal.hub;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.util.Holder;
import com.elvovia.ad.internal.util.ListNode;

import java.util.ArrayList;
import java.util.Iterator;

public final class EventHub {
    @NonNull
    public final Holder store;

    public EventHub() {
        this.store = new Holder();
    }

    public final void drain() {
        final Holder holder = store;
        final ArrayList<Object> events;
        // The copy is made under the holder's lock so the iteration below runs on a stable
        // snapshot.
        synchronized (holder.lock) {
            ListNode node = holder.list;
            events = new ArrayList<>();
            node.copyTo(events);
        }
        Iterator<Object> iterator = events.iterator();
        if (iterator.hasNext()) {
            // 取り出した要素のキャストは常に失敗する
            iterator.next().getClass();
            throw new ClassCastException();
        }
    }
}
