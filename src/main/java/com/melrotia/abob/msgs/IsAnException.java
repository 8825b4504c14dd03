/*
 * Lets a message expose a Throwable it carries through getException.
 */
package com.melrotia.abob.msgs;

public interface IsAnException {

    Throwable getException();

}
