/*
 * Supplies empty bodies for all three TransactionResultsListener callbacks, so a subclass
 * overrides only the ones it needs.
 */
package com.melrotia.dbms.shard.client;

import com.melrotia.dbms.shard.common.Instance;
import com.melrotia.dbms.shard.msgs.InstanceTransactionResults;

import java.io.Serializable;

/**
 * Abstract with nothing left abstract, so it is meant to be subclassed rather than used directly.
 */
public abstract class TransactionResultsAdapter
        implements TransactionResultsListener, Serializable {

	private static final long serialVersionUID = 5176478658874394927L;
	
	@Override
	public void onInstanceTransactionResults(Instance instance, InstanceTransactionResults results) {
    }

    @Override
    public void onInstanceException(Instance instance, Transaction tx, Throwable throwable) {
    }

    @Override
    public void onTransactionCompletion() {
    }
}
