/*
 * Immutable snapshot of an action's name and duration, copied at construction so later re-marking
 * of the action does not change it.
 */
package com.melrotia.dbms.tx;

public final class DeferredActionHistory {

    private final String name;
    private final long duration;

    public DeferredActionHistory(DeferredAction action) {
        this.name = action.getName();
        this.duration = action.getDuration();
    }

    public String toString() {
        return new StringBuilder().append("Duration: ").append(this.duration).append("ms").append(" Name: ").append(
                this.name).toString();
    }
}
