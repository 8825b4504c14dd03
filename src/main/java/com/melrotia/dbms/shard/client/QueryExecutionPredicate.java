/*
 * Execution predicate fixed to per-instance query results; subclasses decide by testing an
 * InstanceQueryResults.
 */
package com.melrotia.dbms.shard.client;

import com.melrotia.dbms.shard.msgs.InstanceQueryResults;

public abstract class QueryExecutionPredicate
    extends ExecutionPredicate<InstanceQueryResults>
{
    private static final long serialVersionUID = 1439247396705149024L;

}
