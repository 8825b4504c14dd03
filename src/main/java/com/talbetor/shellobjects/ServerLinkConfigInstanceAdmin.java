/*
 * Manages the server-link sessions of one group session. Its maps are typed for GenericSession. It
 * finds a session by id, lists the entries that are ServerLinkConfigInstance, and exposes an MBean
 * wrapper. A ServerLinkConfigInstance's own listener adds it to these maps on construction and
 * removes it on delete.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.MBean;
import com.talbetor.mbeans.serverlinks.ServerLinkSessionAdminMBean;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Collection;

@IncludeInDocs
public class ServerLinkConfigInstanceAdmin
    extends GroupShellAdmin<GenericSession>
{
    /**
     * Built with a reference to this admin. ServerLinkConfigInstance.getAdminMXBean returns it for
     * status-change and notification calls.
     */
    private final ServerLinkSessionAdminMBean serverLinkAdminMXBean = new ServerLinkSessionAdminMBean(this);

    @Hidden
    public ServerLinkConfigInstanceAdmin(final GroupSessionContext groupSessionContext)
    {
        super(groupSessionContext);
    }

    /**
     * Typed lookup in the inherited id map. An entry of another GenericSession type is not
     * returned as a ServerLinkConfigInstance.
     */
    public ServerLinkConfigInstance getSessionById(final long sessionId)
    {
        return this.getFromObjectIdMap(ServerLinkConfigInstance.class,
                                       sessionId);
    }

    public ServerLinkConfigInstance[] getInstancess()
    {
        // filter and transform are lazy views over the name map; nothing is copied until toArray.
        final Collection<GenericSession> sessions = Collections2.filter(this.getNameMapValues(),
                                                               new Predicate<GenericSession>()
                                                               {
                                                                   @Override
                                                                   public boolean apply(final GenericSession session)
                                                                   {
                                                                       return session instanceof ServerLinkConfigInstance;
                                                                   }
                                                               });
        final Collection<ServerLinkConfigInstance> serverLinkConfigInstances = Collections2.transform(sessions,
                                                                                           new Function<GenericSession, ServerLinkConfigInstance>()
                                                                                           {
                                                                                               @Override
                                                                                               public ServerLinkConfigInstance apply(final GenericSession session)
                                                                                               {
                                                                                                   // This cast cannot fail, because the filter above
                                                                                                   // keeps only ServerLinkConfigInstance values.
                                                                                                   return (ServerLinkConfigInstance)session;
                                                                                               }
                                                                                           });

        // size() walks the filtered view once and toArray walks it again. For example, a map
        // holding two ServerLinkConfigInstance sessions and one other GenericSession yields an
        // array of length 2.
        return serverLinkConfigInstances.toArray(new ServerLinkConfigInstance[serverLinkConfigInstances.size()]);
    }

    @Hidden
    public ServerLinkSessionAdminMBean getServerLinkAdminMXBean()
    {
        return this.serverLinkAdminMXBean;
    }

    public MBean getServerLinkConfigInstanceAdminMBean()
        throws StatementException
    {
        // Resolves the wrapper's object name through the system. A StatementException from
        // getMBean reaches the caller.
        return this.getSystem().getMBean(this.getServerLinkAdminMXBean().getMBeanObjectName());
    }
}
