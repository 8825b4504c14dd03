/*
 * Single no-argument callback, used as a transaction's cleanup hook.
 */
package com.melrotia.dbms.tx;

public interface Command {
    public void execute();
}
