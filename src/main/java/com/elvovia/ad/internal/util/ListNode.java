package com.elvovia.ad.internal.util;

import java.util.ArrayList;

// A singly linked list; the node that Holder keeps is its head and holds no value.
public final class ListNode {
    public Object value;
    public ListNode next;

    public void copyTo(ArrayList<Object> out) {
        for (ListNode node = next; node != null; node = node.next) {
            out.add(node.value);
        }
    }
}
