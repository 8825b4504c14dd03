/*
 * Contract for objects that expose a long object identifier.
 */
package com.melrotia.dsji.util;

public interface HasObjectId {
    public long getObjectId();
}
