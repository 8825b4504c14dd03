/*
 * Results of a transaction request from one instance; it adds no state and exposes the client's
 * attached results as TransactionResults.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.TransactionResults;
import com.melrotia.dbms.shard.common.Instance;

public class InstanceTransactionResults extends InstanceResults {
    private static final long serialVersionUID = -5809083349885003759L;

    public static InstanceTransactionResults newInstanceTransactionResults(TransactionRequest request,
                                                                           Instance instance) {
        return new InstanceTransactionResults(request, instance);
    }

    private InstanceTransactionResults(TransactionRequest transactionRequest,
                                       Instance instance) {
        super(transactionRequest, instance);
    }

    /**
     * Null until the base class's onClientArrival attaches the pending results; any other results
     * type fails the cast.
     */
    public TransactionResults getTransactionResults() {
        return (TransactionResults) requestResults;
    }
}
