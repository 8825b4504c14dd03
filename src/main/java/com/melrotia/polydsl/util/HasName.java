/*
 * Contract for types that expose a name and a life-cycle name.
 */
package com.melrotia.polydsl.util;

public interface HasName {

    String getName();

    String getLifeCycleName();
}
