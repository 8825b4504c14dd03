/*
 * Runs one request against several shard instances on the server and sends each instance's results
 * back to the client as they are produced. onServerArrival builds the response, registers it as
 * pending with the server handler, and installs a latched command whose execute sends the response
 * and drops the pending entry. Each per-instance job runs executeAction, sends its results, counts
 * the latch down, and asks the execution predicate whether later instances should still run. The
 * strategy's execution pattern decides whether jobs are submitted all at once or one after
 * another. Subclasses supply the response, the action, the predicate and the strategy.
 */
package com.melrotia.dbms.shard.msgs;

import com.google.common.collect.Lists;
import com.melrotia.dbms.shard.client.ClientContext;
import com.melrotia.dbms.shard.client.ExecutionContext;
import com.melrotia.dbms.shard.client.PredicateWithContext;
import com.melrotia.dbms.shard.client.Strategy;
import com.melrotia.dbms.shard.common.FutureReturn;
import com.melrotia.dbms.shard.common.Instance;
import com.melrotia.dbms.shard.common.LatchedCommand;
import com.melrotia.dbms.shard.server.ServerListener;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class RequestWithResults
        extends Request {
    private static final long serialVersionUID = 20142716227893839L;

    protected RequestWithResults(final ClientContext clientContext) {
        super(clientContext);
    }

    protected abstract ResponseWithResults newResponse();

    protected abstract InstanceResults executeAction(final Instance instance);

    protected abstract PredicateWithContext getExecutionPredicate();

    protected abstract Strategy getStrategy();

    /**
     * Returns the response itself only when no instance applies; otherwise it returns null, and
     * the response reaches the client later through the response command's sendToClient.
     */
    @Override
    public Response onServerArrival() {

        final ResponseWithResults response = newResponse();

        final Strategy strategy = getStrategy();
        final List<Instance> instanceList = strategy.getApplicableInstanceList();
        // With zero instances nothing is registered or scheduled, so the empty response is handed
        // back immediately.
        if (instanceList.size() == 0) {
            return response;
        }

        // The response is registered before any job is created, so the pending entry exists by the
        // time a job can fire the command; the key is kept for removal in execute.
        final String responseKey = getServerHandler()
                .addPendingResponse(this, response);

        // The latch count equals the number of instances, so three instances give a count of
        // three, one countdown per job.
        setResponseCommand(new LatchedCommand(instanceList.size()) {
            @Override
            public void execute() {
                sendToClient(response);
                getServerHandler()
                        .removePendingResponse(responseKey);
            }
        });

        final List<InstanceJob> jobs = Lists.newArrayList();

        for (final Instance instance : instanceList) {
            // Each job gets its own FutureReturn, which is both the value its Future yields and
            // the carrier of the continue flag that runInSerial reads.
            final FutureReturn futureReturn = new FutureReturn();
            final InstanceJob instanceJob = new InstanceJob(instance,
                                                            futureReturn,
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    final InstanceResults results;
                                                                    try {
                                                                        results = executeAction(instance);
                                                                        sendToClient(results);
                                                                    } catch (final RuntimeException e) {
                                                                        reportExecutionExceptionOnServer(e);
                                                                        futureReturn.setShouldContinue(true);
                                                                        getResponseCommand().countdown();
                                                                        return;
                                                                    }
                                                                    // The countdown comes after the results are sent and
                                                                    // before the predicate runs, so a successful job
                                                                    // counts down once whatever the predicate decides.
                                                                    getResponseCommand().countdown();

                                                                    // Without a predicate, execution always continues.
                                                                    // Otherwise the predicate gets the strategy's
                                                                    // current execution context and judges this
                                                                    // instance's results.
                                                                    final PredicateWithContext predicate = getExecutionPredicate();
                                                                    if (predicate == null) {
                                                                        futureReturn.setShouldContinue(true);
                                                                    }
                                                                    else {
                                                                        final ExecutionContext executionContext = getStrategy()
                                                                                .getExecutionContext();
                                                                        predicate.setExecutionContext(executionContext);
                                                                        futureReturn.setShouldContinue(predicate
                                                                                                               .apply(results));
                                                                    }

                                                                    // A false decision calls executeCommand directly
                                                                    // instead of waiting for the remaining countdowns.
                                                                    if (!futureReturn.shouldContinue()) {
                                                                        getResponseCommand().executeCommand();
                                                                    }
                                                                }
                                                            });
            jobs.add(instanceJob);
        }

        // The strategy's execution pattern picks the scheduling; both paths reuse the same
        // prepared jobs.
        if (strategy.getExecutionPattern()
                    .isParallel()) {
            runInParallel(response, jobs);
        }
        else {
            runInSerial(response, jobs);
        }

        return null;
    }

    /**
     * Submits every job to its own instance without waiting and records each Future on the
     * response so cancel can reach it.
     */
    protected void runInParallel(final ResponseWithResults response,
                                 final List<InstanceJob> jobs) {
        for (final InstanceJob job : jobs) {
            final Future<FutureReturn> future = job.getInstance()
                                                   .submit(job.getRunnable(),
                                                           job.getFutureReturn());
            response.addToFutureList(future);
        }
    }

    /**
     * A single-thread executor drives the loop, so the caller returns at once while jobs are
     * submitted and awaited one at a time.
     */
    protected void runInSerial(final ResponseWithResults response,
                               final List<InstanceJob> jobs) {
        final ExecutorService serialExecutor = Executors.newSingleThreadExecutor();
        serialExecutor.submit(new Runnable() {
            @Override
            public void run() {
                for (final InstanceJob job : jobs) {
                    final Future<FutureReturn> future = job.getInstance()
                                                           .submit(job.getRunnable(),
                                                                   job.getFutureReturn());
                    response.addToFutureList(future);
                    try {
                        // Blocking on get keeps the order strict. A job whose continue flag is
                        // false ends the loop, so later instances never run.
                        final FutureReturn futureReturn = future.get();
                        if (futureReturn.shouldContinue()) {
                            continue;
                        }
                        break;
                    } catch (final InterruptedException e) {
                        // Ignore
                    } catch (final ExecutionException e) {
                        // A failure surfacing through the Future is reported with its cause, and
                        // the loop goes on to the next job.
                        reportExecutionExceptionOnServer(e.getCause());
                    }
                }
            }
        });
        // Let the worker thread end once the submitted task is done
        serialExecutor.shutdown();
    }

    /**
     * Passes the throwable, together with this request's server handler and IO session, to each
     * listener registered on the server.
     */
    protected void reportExecutionExceptionOnServer(final Throwable throwable) {
        for (final ServerListener serverListener : getServerHandler()
                .getServer()
                .getServerListenerList()) {
            serverListener.onExecutionException(getServerHandler(), getIoSession(), throwable);
        }
    }

    /**
     * Pairs an instance with the runnable to run on it and the FutureReturn handed back as that
     * submission's result.
     */
    protected static class InstanceJob {

        private final Instance       instance;
        private final FutureReturn   futureReturn;
        private final Runnable       runnable;

        public InstanceJob(final Instance instance,
                           final FutureReturn futureReturn,
                           final Runnable runnable) {
            this.instance = instance;
            this.futureReturn = futureReturn;
            this.runnable = runnable;
        }

        public Instance getInstance() {
            return instance;
        }

        public FutureReturn getFutureReturn() {
            return futureReturn;
        }

        public Runnable getRunnable() {
            return runnable;
        }
    }
}
