/*
 * Base for one unit of work in a deferred transaction. Subclasses implement execute(Session), and
 * the transaction brackets each call with markStart and markEnd so getDuration reports elapsed
 * milliseconds, which getHistory copies into a snapshot.
 */
package com.melrotia.dbms.tx;

import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.shard.client.ObjectWithExecutionContext;
import com.melrotia.util.Utils;

import java.io.Serializable;
import java.sql.SQLException;

public abstract class DeferredAction extends ObjectWithExecutionContext
        implements Serializable {

    private static final long serialVersionUID = 7496865981402982487L;
    private final String name;
    private long start = 0;
    private long end = 0;

    protected DeferredAction(String name) {
        this.name = name;
    }

    public abstract void execute(Session session) throws SQLException;

    public String getName() {
        return this.name;
    }

    /**
     * Stays 0 when neither mark has been set, as for actions never reached after an earlier
     * failure.
     */
    public long getDuration() {
        return end - start;
    }

    public void markStart() {
        this.start = Utils.NOW().getTime();
    }

    public void markEnd() {
        this.end = Utils.NOW().getTime();
    }

    public DeferredActionHistory getHistory() {
        return new DeferredActionHistory(this);
    }

}
