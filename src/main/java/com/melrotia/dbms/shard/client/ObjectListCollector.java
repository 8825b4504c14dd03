/*
 * Adds each row value, in arrival order, to a list that becomes this collector's instance results.
 */
package com.melrotia.dbms.shard.client;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ObjectListCollector<T>
    extends ObjectCollector<T, List<T>>
{
    private static final long serialVersionUID = -6429429276209776427L;

    public ObjectListCollector() {
    }

    /**
     * Starts a fresh list for each query. If onEachRow runs before this, the results are still
     * null and the add throws a NullPointerException.
     */
    public void onQueryInit() {
        setInstanceResults(new ArrayList<T>());
    }

    public void onEachRow(final T val)
        throws SQLException {
        getInstanceResults().add(val);
    }

    public void onQueryCompletion() {
    }
}
