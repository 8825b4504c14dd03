/*
 * A Strategy for transactions that also holds the listeners to which TransactionResults forwards
 * each instance's outcome.
 */
package com.melrotia.dbms.shard.client;

import com.google.common.collect.Lists;

import java.util.List;

public class TransactionStrategy
        extends Strategy<TransactionExecutionPredicate> {
    private static final long serialVersionUID = 1560647519528695230L;

    /**
     * Transient, so after deserialization this field is null and the registered listeners are
     * gone.
     */
    private transient List<TransactionResultsListener> resultsListenerList = Lists.newArrayList();

    public synchronized List<TransactionResultsListener> getResultsListenerList() {
        return this.resultsListenerList;
    }

    public void addTransactionResultsListener(final TransactionResultsListener resultsListener) {
        getResultsListenerList().add(resultsListener);
    }
}
