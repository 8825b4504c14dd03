/*
 * Base for deferred actions whose work is done against one shard instance at a time.
 */
package com.melrotia.dbms.shard.client;

import com.melrotia.dbms.shard.common.Instance;
import com.melrotia.dbms.shard.msgs.InstanceTransactionResults;
import com.melrotia.dbms.tx.DeferredAction;

import java.sql.SQLException;

public abstract class Action
    extends DeferredAction
{
    private static final long serialVersionUID = 291638093980881334L;

    protected Action(final String id)
    {
        super(id);
    }

    /**
     * This one-argument form is final and empty, so subclasses cannot change it. Their work goes
     * in the three-argument form, which also gets the instance and its results holder.
     */
    public final void execute(final com.melrotia.dbms.session.Session session)
        throws SQLException
    {
    }

    public abstract void execute(Instance instance, com.melrotia.dbms.session.Session session, InstanceTransactionResults instanceTransactionResults)
        throws SQLException;
}
