package com.elvovia.ad.internal.util;

// A list and the lock that guards it.
public final class Holder {
    public final Object lock = new Object();
    public ListNode list = new ListNode();
}
