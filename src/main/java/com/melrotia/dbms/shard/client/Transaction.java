/*
 * A DeferredTransaction built from a single SQL string, with use of the transaction manager
 * switched off as soon as it is constructed.
 */
package com.melrotia.dbms.shard.client;

import com.melrotia.dbms.tx.DeferredTransaction;

public class Transaction
        extends DeferredTransaction {

    private static final long serialVersionUID = -6261966929995171256L;

    public Transaction(final String sql) {
        super(sql);
        setUseTransactionManager(false);
    }

}
