/*
 * Describes a query that a client sends to shard servers. It holds the target class, the SQL text
 * and its where arguments, a query strategy and a collector factory, and it takes its client
 * context from the session of the originating query. For each instance, executeAction calls
 * executeQuery. That method opens a read-only session for the instance and picks either a raw
 * result-set query or an object query, depending on the collector the factory returns. It records
 * the start and finish times, the record count and any exception in an InstanceQueryResults. The
 * query that is running is kept in a field so that cancel, which may be called from another
 * thread, can stop it.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.query.ObjectQuery;
import com.melrotia.dbms.query.QueryBase;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.shard.client.CollectorFactory;
import com.melrotia.dbms.shard.client.PredicateWithContext;
import com.melrotia.dbms.shard.client.Query;
import com.melrotia.dbms.shard.client.QueryStrategy;
import com.melrotia.dbms.shard.client.ResultSetCollector;
import com.melrotia.dbms.shard.client.ResultsCollector;
import com.melrotia.dbms.shard.client.Strategy;
import com.melrotia.dbms.shard.common.Instance;

import java.sql.SQLException;

public class QueryRequest extends RequestWithResults {
    private static final long serialVersionUID = -166179054515174426L;
    private final Class<?> clazz;
    private final QueryStrategy queryStrategy;
    private final CollectorFactory collectorFactory;
    private final String sql;
    private final WhereArg[] whereArgs;
    /**
     * Transient, so it is not serialized and is always null when the request arrives. It is
     * non-null only while executeQuery is running a query.
     */
    private transient QueryBase currentQuery = null;

    public static QueryRequest newQueryRequest(final Query query,
                                               final QueryStrategy queryStrategy,
                                               final CollectorFactory collectorFactory,
                                               final String sql,
                                               final WhereArg... whereArgs) {
        return new QueryRequest(query, queryStrategy, collectorFactory, sql, whereArgs);
    }

    private QueryRequest(final Query query,
                         final QueryStrategy queryStrategy,
                         final CollectorFactory collectorFactory,
                         final String sql,
                         final WhereArg... whereArgs) {
        // Requires the query's session to have a client handler; the client context passed to the
        // superclass comes from that handler.
        super(query.getSession().getClientHandler().getClientContext());
        clazz = query.getClazz();
        this.queryStrategy = queryStrategy;
        this.collectorFactory = collectorFactory;
        this.sql = sql;
        this.whereArgs = whereArgs;
    }

    public Class<? extends Response> getResponseClass() {
        return QueryResponse.class;
    }

    private CollectorFactory getCollectorGenerator() {
        return collectorFactory;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public String getSql() {
        return sql;
    }

    public WhereArg[] getWhereArgs() {
        return whereArgs;
    }

    QueryStrategy getQueryStrategy() {
        return queryStrategy;
    }

    protected InstanceResults executeAction(final Instance instance) {
        return executeQuery(instance);
    }

    protected PredicateWithContext getExecutionPredicate() {
        return getQueryStrategy().getExecutionPredicate();
    }

    protected ResponseWithResults newResponse() {
        return QueryResponse.newQueryResponse(this);
    }

    protected Strategy getStrategy() {
        return getQueryStrategy();
    }

    private QueryBase getCurrentQuery() {
        return currentQuery;
    }

    private synchronized void setCurrentQuery(QueryBase currentQuery) {
        this.currentQuery = currentQuery;
    }

    /**
     * Synchronized like setCurrentQuery, so cancel sees either the running query or null, never a
     * stale value. With nothing running it does nothing.
     */
    public synchronized void cancel() throws SQLException {
        if (getCurrentQuery() != null)
            getCurrentQuery().cancel();
    }

    public Response onServerArrival() {
        return super.onServerArrival();
    }

    private InstanceQueryResults executeQuery(final Instance instance) {

        final CollectorFactory collectorFactory = getCollectorGenerator();
        final Strategy strategy = getQueryStrategy();

        // The factory may return null. In that case no execution context is set, and because null
        // is not a ResultSetCollector, the object-query branch below runs with a null collector.
        ResultsCollector resultsCollector = collectorFactory.newResultSetCollector(instance);
        if (resultsCollector != null)
            resultsCollector.setExecutionContext(strategy.getExecutionContext());

        final InstanceQueryResults results = InstanceQueryResults.newInstanceQueryResults(this,
                                                                                          instance,
                                                                                          resultsCollector);
        Session session = null;

        // Marked before the session is opened, so the measured time includes acquiring the
        // session.
        results.markStartTime();

        try {
            session = Session.getReadOnlySession(instance.getInstanceId());
            // A ResultSetCollector gets raw SQL rows. Any other collector gets objects of clazz
            // built by an ObjectQuery.
            if (resultsCollector instanceof ResultSetCollector) {
                final com.melrotia.dbms.query.Query query =
                        com.melrotia.dbms.query.Query.newQuery(session, getSql(), getWhereArgs());
                // Published before execute so that a concurrent cancel can reach the query while
                // it runs.
                setCurrentQuery(query);
                query.execute((ResultSetCollector) resultsCollector);
                results.setRecordCount(query.getRecordCount());
            }
            else {
                final ObjectQuery query = session.newObjectQuery(getClazz());
                setCurrentQuery(query);
                query.setIgnoreMissingSelectFields(true);
                query.execute(resultsCollector, getSql(), getWhereArgs());
                results.setRecordCount(query.getRecordCount());
            }
        } catch (Throwable e) {
            results.setRecordCount(0);
            results.setException(e, null);
            Session.rollbackTransaction(session, e, false);
            reportExecutionExceptionOnServer(e);
        } finally {
            // Runs on success and on failure. It closes the session, clears the current query so a
            // later cancel does nothing, and stamps the finish time.
            Session.close(session);
            setCurrentQuery(null);
            results.markFinishTime();
        }

        return results;
    }
}
