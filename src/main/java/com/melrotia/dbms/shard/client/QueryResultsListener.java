/*
 * Progress callbacks for a query. For each instance, QueryResults calls either the results
 * callback or the exception callback, and onQueryCompletion comes at the end.
 */
package com.melrotia.dbms.shard.client;

import com.melrotia.dbms.shard.common.Instance;
import com.melrotia.dbms.shard.msgs.InstanceQueryResults;

public interface QueryResultsListener
{
    public void onInstanceQueryResults(InstanceQueryResults instanceResults);

    public void onInstanceException(Instance instance, Throwable throwable);

    public void onQueryCompletion();
}
