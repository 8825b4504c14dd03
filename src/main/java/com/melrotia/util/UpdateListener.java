/*
 * Callback invoked with one event of type T, answering with a boolean.
 */
package com.melrotia.util;

public interface UpdateListener<T> {
    public boolean onUpdateEvent(T event);
}
