/*
 * Marks an enum whose constants are stored as the int code from getValue; FieldAttrib maps that
 * code back to the constant when reading.
 */
package com.melrotia.dbms.query;

public interface PersistableEnum {

    int getValue();
}
