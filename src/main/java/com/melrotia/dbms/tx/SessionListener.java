package com.melrotia.dbms.tx;

/**
 * Callback for a session committing its transaction.
 */
public interface SessionListener {
    public void onCommitTransaction();
}
