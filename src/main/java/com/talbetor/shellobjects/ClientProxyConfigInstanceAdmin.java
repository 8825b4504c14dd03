/*
 * Admin for the group's client proxy sessions. Its maps hold GenericSession values, so
 * getInstancess keeps only ClientProxyConfigInstance entries, casts them and returns them as an
 * array. Sessions can also be found by object id, and the session admin MXBean and its shell MBean
 * are exposed.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.MBean;
import com.talbetor.mbeans.clientproxies.ClientProxySessionAdminMBean;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Collection;

@IncludeInDocs
public class ClientProxyConfigInstanceAdmin
        extends GroupShellAdmin<GenericSession> {

    /**
     * ClientProxyConfigInstance.getAdminMXBean reads this field, so every session of this admin
     * shares the same MXBean.
     */
    private final ClientProxySessionAdminMBean clientProxyAdminMXBean = new ClientProxySessionAdminMBean(this);

    @Hidden
    public ClientProxyConfigInstanceAdmin(final GroupSessionContext groupSessionContext) {
        super(groupSessionContext);
    }

    public ClientProxyConfigInstance getClientById(final long sessionId) {
        // Looks the id up in the inherited object-id map, asking for a ClientProxyConfigInstance.
        return getFromObjectIdMap(ClientProxyConfigInstance.class, sessionId);
    }

    public ClientProxyConfigInstance[] getInstancess() {
        // Both views are lazy, and they are evaluated when size() and toArray run below. The cast
        // in transform cannot fail because the filter has already dropped every other type.
        final Collection<GenericSession>
                sessions =
                Collections2.filter(getNameMapValues(),
                                    new Predicate<GenericSession>() {
                                        @Override
                                        public boolean apply(GenericSession session) {
                                            return session instanceof ClientProxyConfigInstance;
                                        }
                                    });
        final Collection<ClientProxyConfigInstance>
                clientProxyConfigInstances =
                Collections2.transform(sessions,
                                       new Function<GenericSession, ClientProxyConfigInstance>() {
                                           @Override
                                           public ClientProxyConfigInstance apply(GenericSession session) {
                                               return (ClientProxyConfigInstance)session;
                                           }
                                       });

        return clientProxyConfigInstances.toArray(new ClientProxyConfigInstance[clientProxyConfigInstances.size()]);
    }

    @Hidden
    public ClientProxySessionAdminMBean getClientProxyAdminMXBean() {
        return this.clientProxyAdminMXBean;
    }

    public MBean getClientProxyConfigInstanceAdminMBean()
            throws StatementException {
        // Finds the shell MBean through the session admin MXBean's object name.
        return getSystem().getMBean(getClientProxyAdminMXBean().getMBeanObjectName());
    }
}
