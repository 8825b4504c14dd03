/*
 * Contract for types that build a creation message from a given value.
 */
package com.melrotia.polydsl.util;

public interface HasCreateMsg {
    String getCreateMsg(Object value);
}
