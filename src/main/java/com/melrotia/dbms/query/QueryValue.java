/*
 * Mutable holder for one value of type T, which is null until setValue is called.
 */
package com.melrotia.dbms.query;

public final class QueryValue<T> {

    private T value = null;

    public void setValue(final T val) {
        this.value = val;
    }

    public T getValue() {
        return value;
    }
}
