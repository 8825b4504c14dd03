/*
 * Results collector whose rows are JDBC ResultSets. It also implements ResultSetListener, and
 * subclasses choose the results type R.
 */
package com.melrotia.dbms.shard.client;

import com.melrotia.dbms.query.ResultSetListener;

import java.sql.ResultSet;

public abstract class ResultSetCollector<R> extends ResultsCollector<ResultSet, R>
    implements ResultSetListener
{
    private static final long serialVersionUID = -8023534056182262859L;

    protected ResultSetCollector() {
    }
}
