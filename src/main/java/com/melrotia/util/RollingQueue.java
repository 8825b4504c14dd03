/*
 * Keeps only the latest maxSize items and drops the oldest when a new one would go over the limit.
 * Changes and copies lock on the internal list, and asList returns a snapshot copy in oldest-first
 * order.
 */
package com.melrotia.util;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.LinkedList;
import java.util.List;

public class RollingQueue<T> {

    private final LinkedList<T> linkedList = Lists.newLinkedList();
    private int maxSize;

    public static <R> RollingQueue<R> newQueue(int maxSize) {
        return new RollingQueue<R>(maxSize);
    }

    private RollingQueue(int maxSize) {
        super();
        this.setMaxSize(maxSize);
    }

    public int getMaxSize() {
        return this.maxSize;
    }

    public void setMaxSize(final int maxSize) {
        // Shrinking trims the oldest items at once: a queue of 5 holding [a, b, c, d, e] that is
        // set to 2 keeps [d, e].
        Preconditions.checkArgument(maxSize > 0, "Size cannot be less than 1.");
        synchronized (this.getLinkedList()) {
            this.maxSize = maxSize;
            while (this.size() > this.getMaxSize())
                this.getLinkedList().removeFirst();
        }
    }

    public void add(T item) {
        synchronized (this.getLinkedList()) {
            // A full queue of 3 holding [a, b, c] drops a when d is added, which gives [b, c, d].
            if (this.size() == this.getMaxSize())
                this.getLinkedList().removeFirst();
            this.getLinkedList().addLast(item);
        }
    }

    public int size() {
        return this.getLinkedList().size();
    }

    public List<T> asList() {
        synchronized (this.getLinkedList()) {
            return Lists.newArrayList(this.getLinkedList());
        }
    }

    private LinkedList<T> getLinkedList() {
        return this.linkedList;
    }

    public void clear() {
        synchronized (this.getLinkedList()) {
            this.getLinkedList().clear();
        }
    }
}
