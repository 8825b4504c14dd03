/*
 * Collects strings in a RollingQueue bounded by a maximum size and returns them as a list, an
 * array or one newline-joined string. Every read goes through toList, so the three views agree.
 */
package com.melrotia.dsji.shellobjects;

import com.google.common.base.Joiner;
import com.melrotia.doclets.Hidden;
import com.melrotia.util.RollingQueue;

import java.util.List;

public class LambdaOutput {

    private final RollingQueue<String> queue;

    @Hidden
    public LambdaOutput(final int maxSize) {
        this.queue = RollingQueue.newQueue(maxSize);
    }

    private RollingQueue<String> getQueue() { return this.queue; }

    @Hidden
    public void add(final String item) {
        getQueue().add(item);
    }

    public void clear() {
        getQueue().clear();
    }

    public List<String> toList() {
        return getQueue().asList();
    }

    public String[] toArray() {
        final List<String> list = toList();
        return list.toArray(new String[list.size()]);
    }

    public int getMaxSize() {
        return getQueue().getMaxSize();
    }

    @Hidden
    public void setMaxSize(final int size) {
        getQueue().setMaxSize(size);
    }

    @Override
    public String toString() {
        // Joins lines with "\n" and adds no trailing newline; an empty queue gives an empty
        // string.
        return Joiner.on("\n").join(toList());
    }
}
