/*
 * Holds the server-link connectors of one group session and lets shell code look them up by object
 * id, list all of them, or keep only those whose client side reports a given MBean server name. An
 * MBean wrapper bound to this admin is built along with it. getServerLinkAdminMBean resolves that
 * wrapper's object name through the system to return the registered MBean.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.MBean;
import com.talbetor.mbeans.serverlinks.ServerLinkAdminMBean;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Collection;

@IncludeInDocs
public class ServerLinkAdmin
    extends GroupShellAdmin<ServerLinkConnector>
{
    /**
     * The wrapper receives a reference to this admin during field initialization, before the
     * constructor body runs. Its object name is the key getServerLinkAdminMBean looks up.
     */
    private final ServerLinkAdminMBean serverLinkAdminMXBean = new ServerLinkAdminMBean(this);

    @Hidden
    public ServerLinkAdmin(final GroupSessionContext groupSessionContext)
    {
        super(groupSessionContext);
    }

    @Hidden
    public ServerLinkAdminMBean getServerLinkAdminMXBean()
    {
        return this.serverLinkAdminMXBean;
    }

    /**
     * Typed lookup in the inherited object-id map. What comes back for an unknown id is decided by
     * getFromObjectIdMap.
     */
    public ServerLinkConnector getConnectorById(final long id)
    {
        return this.getFromObjectIdMap(ServerLinkConnector.class, id);
    }

    /**
     * Collections2.filter returns a lazy view, so the predicate runs when size() and toArray walk
     * it. A null name matches nothing, because equals(null) is false, and yields an empty array.
     */
    @Hidden
    public ServerLinkConnector[] getConnectors(final String name)
    {
        final Collection<ServerLinkConnector> values = this.getNameMapValues();
        final Collection<ServerLinkConnector> connectors = Collections2.filter(values,
                                                                               new Predicate<ServerLinkConnector>()
                                                                               {
                                                                                   @Override
                                                                                   public boolean apply(final ServerLinkConnector connector)
                                                                                   {
                                                                                       return connector
                                                                                           .getClientSideUserSessionMBeanServerName()
                                                                                           .equals(name);
                                                                                   }
                                                                               });
        return connectors.toArray(new ServerLinkConnector[connectors.size()]);
    }

    /**
     * Copies every connector in the name map into a new array. An empty map gives a zero-length
     * array.
     */
    public ServerLinkConnector[] getConnectors()
    {
        final Collection<ServerLinkConnector> connectors = this.getNameMapValues();
        return connectors.toArray(new ServerLinkConnector[connectors.size()]);
    }

    /**
     * Any StatementException from getMBean, such as one for an object name that cannot be
     * resolved, reaches the caller unchanged.
     */
    public MBean getServerLinkAdminMBean()
        throws StatementException
    {
        return this.getSystem().getMBean(this.getServerLinkAdminMXBean().getMBeanObjectName());
    }
}
