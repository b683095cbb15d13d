package com.elvovia.ad.internal.hub;

import static org.junit.Assert.*;

import com.elvovia.ad.internal.util.ListNode;

import org.junit.Test;

public class EventHubTest {
    @Test
    public void emptyStoreDrainsUnderTheLock() throws Exception {
        EventHub hub = new EventHub();
        Thread drainer = new Thread(hub::drain);
        synchronized (hub.store.lock) {
            drainer.start();
            while (drainer.getState() != Thread.State.BLOCKED) {
                assertTrue(drainer.isAlive());
                Thread.sleep(5);
            }
        }
        drainer.join(5000);
        assertFalse(drainer.isAlive());
        hub.drain();
    }

    // The cast at the end of drain has lost its target type (README): each element copied out of the store fails it.
    @Test
    public void drainCopiesTheElementsAndLeavesTheStore() {
        EventHub hub = new EventHub();
        ListNode node = new ListNode();
        node.value = "event";
        hub.store.list.next = node;
        assertThrows(ClassCastException.class, hub::drain);
        node.value = null;
        assertThrows(NullPointerException.class, hub::drain);
        assertSame(node, hub.store.list.next);
    }
}
