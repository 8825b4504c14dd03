/*
 * Gathers the per-instance outcomes of one transaction request and relays them to the listeners
 * registered on its TransactionStrategy. As each instance answers, onInstanceResultsReceived
 * stores the result keyed by instance and tells every listener either of the exception or of the
 * results; onResultsComplete then signals completion to them. Both callbacks are synchronized on
 * this object, so these two methods never deliver to listeners at the same time, and the stored
 * map stays readable afterwards, for example by reportLogging.
 */
package com.melrotia.dbms.shard.client;

import com.google.common.collect.MapMaker;
import com.melrotia.dbms.shard.common.Instance;
import com.melrotia.dbms.shard.msgs.InstanceResults;
import com.melrotia.dbms.shard.msgs.InstanceTransactionResults;
import com.melrotia.dbms.shard.msgs.Request;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TransactionResults
        extends RequestResults {

    /**
     * A concurrent map built by MapMaker; a second result for the same instance replaces the
     * first.
     */
    private final Map<Instance, InstanceTransactionResults> instanceResults = new MapMaker().makeMap();
    /**
     * Stays zero unless setReturnValue is called; nothing in this class changes it.
     */
    private       int                                       returnValue     = 0;
    final         TransactionStrategy                       strategy;
    final         Transaction                               tx;

    /**
     * The only way to create one, since the constructor is private.
     */
    public static TransactionResults newTransactionResults(final ClientHandler clientHandler,
                                                           final Request request,
                                                           final TransactionStrategy strategy,
                                                           final Transaction tx,
                                                           final boolean synchronous) {
        return new TransactionResults(clientHandler, request, strategy, tx, synchronous);
    }

    private TransactionResults(final ClientHandler clientHandler,
                               final Request request,
                               final TransactionStrategy strategy,
                               final Transaction tx,
                               final boolean synchronous) {
        super(clientHandler, request, synchronous);
        this.strategy = strategy;
        this.tx = tx;
    }

    public int getReturnValue() {
        return this.returnValue;
    }

    public void setReturnValue(final int returnValue) {
        this.returnValue = returnValue;
    }

    public TransactionStrategy getStrategy() {
        return this.strategy;
    }

    public Transaction getTransaction() {
        return this.tx;
    }

    /**
     * Read from the strategy on every event rather than copied, so a listener added mid-request
     * receives the events that follow.
     */
    private List<TransactionResultsListener> getResultsListeners() {
        return getStrategy().getResultsListenerList();
    }

    public Map<Instance, InstanceTransactionResults> getInstanceResults() {
        return this.instanceResults;
    }

    @Override
    public synchronized void onInstanceResultsReceived(final InstanceResults instanceResults) {

        // A result that is not an InstanceTransactionResults throws ClassCastException here,
        // before anything is stored.
        final InstanceTransactionResults instanceTxResults = (InstanceTransactionResults)instanceResults;
        // Stored before the listeners run, so a listener reading getInstanceResults already finds
        // this instance.
        getInstanceResults().put(instanceResults.getInstance(), instanceTxResults);

        for (final TransactionResultsListener listener : getResultsListeners()) {
            // Each listener gets exactly one of the two callbacks per result: onInstanceException
            // when the result carries an exception, otherwise onInstanceTransactionResults.
            if (instanceTxResults.hasException())
                listener.onInstanceException(instanceTxResults.getInstance(), instanceTxResults.getTransaction(),
                                             instanceTxResults.getException());
            else
                listener.onInstanceTransactionResults(instanceTxResults.getInstance(), instanceTxResults);
        }

    }

    @Override
    public synchronized void onResultsComplete(final Session session) {
        for (final TransactionResultsListener resultsListener : getResultsListeners())
            resultsListener.onTransactionCompletion();
    }

    /**
     * Copies each instance's collected log to the given logger, in the map's iteration order
     * rather than any instance order.
     */
    public void reportLogging(final Logger logger) {
        for (final InstanceTransactionResults instanceResults : getInstanceResults().values()) {
            instanceResults.getLogger().reportLogging(logger);
        }
    }
}
