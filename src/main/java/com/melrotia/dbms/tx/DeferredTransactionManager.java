/*
 * Static registry and runner for deferred transactions. beginTransaction registers a new
 * transaction by id in a concurrent map. commitTransaction marks it ready and queues it on a
 * single-thread executor, so committed transactions run one at a time in submission order. Either
 * execution or final rejection removes the transaction through completeTransaction. Finished runs
 * are kept as snapshots in a bounded newest-first list, and counters of created, rejected and
 * failed transactions feed the report from writeHistory.
 */
package com.melrotia.dbms.tx;

import com.google.common.collect.Lists;
import com.google.common.collect.MapMaker;
import com.melrotia.util.IoUtils;
import com.melrotia.util.Tag;
import com.melrotia.util.Utils;

import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

public final class DeferredTransactionManager {

    private static final Logger logger = Logger.getLogger(DeferredTransactionManager.class);
    /**
     * With one worker thread, a transaction's actions never run concurrently with those of another
     * committed transaction. A fixed pool's queue is unbounded, so submission is rejected chiefly
     * after shutdown.
     */
    private static final ExecutorService deferredTransactionExecutor = Executors.newFixedThreadPool(1);
    /**
     * MapMaker builds a ConcurrentMap, so iteration in getTxReadyList does not throw
     * ConcurrentModificationException while entries are added or removed.
     */
    private static final Map<String, DeferredTransaction> txMap = new MapMaker().makeMap();
    private static final LinkedList<DeferredTransactionHistory> txHistory = new LinkedList<DeferredTransactionHistory>();
    private static AtomicLong totalCount = new AtomicLong(0L);
    private static AtomicLong rejectedCount = new AtomicLong(0L);
    private static AtomicLong exceptionCount = new AtomicLong(0L);
    /**
     * Cap for txHistory: adding the 201st entry drops the oldest, so at most 200 remain.
     */
    private static final int mostRecentSize = 200;

    private static Map<String, DeferredTransaction> getTxMap() {
        return DeferredTransactionManager.txMap;
    }

    public static ExecutorService getDeferredTransactionExecutor() {
        return deferredTransactionExecutor;
    }

    private static LinkedList<DeferredTransactionHistory> getTxHistory() {
        return DeferredTransactionManager.txHistory;
    }

    public static DeferredTransaction beginTransaction(String name) {
        DeferredTransaction tx = new DeferredTransaction(name);
        // totalCount counts only transactions registered here, not ones constructed directly.
        synchronized (getTxMap()) {
            totalCount.incrementAndGet();
            getTxMap().put(tx.getTxId(), tx);
        }
        return tx;
    }

    public static void commitTransaction(DeferredTransaction tx) {
        if (tx == null) {
            return;
        }

        // Marked before submission so that addAction refuses further actions once the transaction
        // may already be running.
        tx.setReadyForDbms();
        boolean success = submitToExecutor(tx, 10);
        if (!success) {
            rejectedCount.incrementAndGet();
            logger.error("Unable to submit transaction: " + tx);
            // A transaction that exhausts its retries is removed from the map without running or
            // entering the history.
            completeTransaction(tx);
        }
    }

    public static void completeTransaction(DeferredTransaction tx) {
        synchronized (getTxMap()) {
            // A missing id means the transaction was completed twice or never registered through
            // beginTransaction, e.g. one constructed directly while still using the manager.
            DeferredTransaction retval = getTxMap().remove(tx.getTxId());
            if (retval == null) {
                logger.error(
                        "Attempted to remove transaction that was not present in DeferredTransationManager: " + tx);
            }
        }
    }

    /**
     * Makes up to maxTrys submissions, with a Utils.secondsOfSleep pause after each rejection.
     * With 10 tries, the caller's thread sits through ten pauses before giving up.
     */
    private static boolean submitToExecutor(DeferredTransaction tx, int maxTrys) {
        for (int attempt = 1; attempt <= maxTrys; attempt++) {
            boolean success = submitToExecutor(tx);
            if (success) {
                return true;
            }
            logger.warn("Resubmission #" + attempt + " of transaction: " + tx);
            Utils.secondsOfSleep(true, 10);
        }
        return false;
    }

    private static boolean submitToExecutor(final DeferredTransaction tx) {
        try {
            getDeferredTransactionExecutor().submit(
                    new Runnable() {
                        @Override
                        public void run() {
                            // tx.execute handles SQLException itself, so this catches the
                            // RuntimeExceptions that the discarded Future would otherwise hold
                            // unseen.
                            try {
                                tx.execute();
                            } catch (RuntimeException e) {
                                incrementException();
                                logger.error("Exception executing transaction: " + tx, e);
                            }
                        }
                    });
            return true;
        } catch (RejectedExecutionException e) {
            logger.error("In DeferredTransactionManager.submitToExecutor()", e);
            return false;
        }
    }

    /**
     * readyVal true selects committed transactions, and false selects those still accepting
     * actions; each is rendered with toString at call time.
     */
    private static List<String> getTxReadyList(boolean readyVal) {
        List<String> txList = Lists.newArrayList();
        for (DeferredTransaction tx : getTxMap().values()) {
            if (readyVal) {
                if (tx.isCommitted()) {
                    txList.add(tx.toString());
                }
            } else {
                if (!tx.isCommitted()) {
                    txList.add(tx.toString());
                }
            }
        }
        return txList;
    }

    /**
     * Builds the snapshot outside the lock, then inserts it newest-first and trims the tail past
     * mostRecentSize.
     */
    public static DeferredTransactionHistory saveForHistory(DeferredTransaction tx) {
        DeferredTransactionHistory retval = tx.getTxHistory();

        synchronized (getTxHistory()) {
            getTxHistory().addFirst(retval);
            if (getTxHistory().size() > mostRecentSize) {
                getTxHistory().removeLast();
            }
        }

        return retval;
    }

    /**
     * The class lock only serializes concurrent report writers; the other methods use the txMap
     * and txHistory locks, not this one.
     */
    public static synchronized void writeHistory(PrintWriter out) {
        IoUtils.write(out, "<h3>" + totalCount + " deferred transactions created</h3>");
        IoUtils.write(out, "<h3>" + exceptionCount + " deferred transaction exceptions</h3>");
        IoUtils.write(out, "<h3>" + rejectedCount + " deferred transaction rejections</h3>");

        // The two lists come from separate passes, so a transaction committed between them can
        // show up in both.
        List<String> inflightList = getTxReadyList(false);
        List<String> readyList = getTxReadyList(true);

        IoUtils.write(out, "<h3>" + inflightList.size() + " in-flight deferred transactions</h3>");
        for (String val : inflightList) {
            IoUtils.write(out, val + Tag.br);
        }

        IoUtils.write(out, "<h3>" + readyList.size() + " committed deferred transactions</h3>");
        for (String val : readyList) {
            IoUtils.write(out, val + Tag.br);
        }

        // The history list is modified by the executor thread under its own lock
        synchronized (getTxHistory()) {
            IoUtils.write(out, "<h3>" + getTxHistory().size() + " most recent committed deferred transactions:</h3>");
            for (DeferredTransactionHistory txHistory : getTxHistory()) {
                txHistory.writeHistory(out);
            }
        }
    }

    public static void incrementException() {
        exceptionCount.incrementAndGet();
    }
}
