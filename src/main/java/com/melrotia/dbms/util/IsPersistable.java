/*
 * A single-method contract through which an object reports whether it should be persisted.
 */
package com.melrotia.dbms.util;

public interface IsPersistable {
    public boolean isPersistable();
}
