/*
 * Receives the outcome of a transaction: for each instance either its results or its exception,
 * followed by a call signalling completion.
 */
package com.melrotia.dbms.shard.client;

import com.melrotia.dbms.shard.common.Instance;
import com.melrotia.dbms.shard.msgs.InstanceTransactionResults;

public interface TransactionResultsListener {

    void onInstanceTransactionResults(Instance instance, InstanceTransactionResults results);

    void onInstanceException(Instance instance, Transaction tx, Throwable throwable);

    void onTransactionCompletion();

}
