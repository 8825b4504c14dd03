/*
 * Fixes ExecutionPredicate's result type to InstanceTransactionResults, giving the predicate type
 * that TransactionStrategy accepts.
 */
package com.melrotia.dbms.shard.client;

import com.melrotia.dbms.shard.msgs.InstanceTransactionResults;

public abstract class TransactionExecutionPredicate
        extends ExecutionPredicate<InstanceTransactionResults> {

    private static final long serialVersionUID = -8448621157639412937L;
}
