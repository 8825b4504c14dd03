/*
 * Keeps the group's client proxy connectors in the name and object-id maps inherited from
 * GroupShellAdmin, and hands them to the shell as arrays. It can return all connectors, or only
 * those whose client-side user session MBean server name equals a given name. An admin MXBean
 * bound to this admin is built with the object, and the shell-side MBean is fetched from the
 * system by that MXBean's object name.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.MBean;
import com.talbetor.mbeans.clientproxies.ClientProxyAdminMBean;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Collection;

@IncludeInDocs
public class ClientProxyAdmin
        extends GroupShellAdmin<ClientProxyConnector> {

    /**
     * Built once per admin and given this admin; getClientProxyAdminMBean finds its shell MBean
     * through this MXBean's object name.
     */
    private final ClientProxyAdminMBean clientProxyAdminMXBean = new ClientProxyAdminMBean(this);

    @Hidden
    public ClientProxyAdmin(final GroupSessionContext groupSessionContext) {
        super(groupSessionContext);
    }

    public ClientProxyConnector getConnectorById(final long id) {
        // Looks the id up in the inherited object-id map, asking for a ClientProxyConnector.
        return getFromObjectIdMap(ClientProxyConnector.class, id);
    }

    @Hidden
    public ClientProxyConnector[] getConnectors() {
        final Collection<ClientProxyConnector>
                connectors = getNameMapValues();

        // toArray fills a new array, so later changes to the name map do not reach the returned
        // array.
        return connectors.toArray(new ClientProxyConnector[connectors.size()]);
    }

    @Hidden
    public ClientProxyConnector[] getConnectors(final String name) {
        final Collection<ClientProxyConnector>
                values = getNameMapValues();

        // Collections2.filter returns a lazy view, so the predicate runs when size() and toArray
        // are called on it below.
        final Collection<ClientProxyConnector>
                connectors =
                Collections2.filter(values,
                                    new Predicate<ClientProxyConnector>() {
                                        @Override
                                        public boolean apply(final ClientProxyConnector connector) {
                                            // Exact equals against the connector's client-side
                                            // server name, so a connector is kept only when the
                                            // names match exactly.
                                            return connector.getClientSideUserSessionMBeanServerName()
                                                            .equals(name);
                                        }
                                    });

        return connectors.toArray(new ClientProxyConnector[connectors.size()]);
    }

    @Hidden
    public ClientProxyAdminMBean getClientProxyAdminMXBean() {
        return this.clientProxyAdminMXBean;
    }

    public MBean getClientProxyAdminMBean()
            throws StatementException {
        // StatementException from the system lookup passes straight to the caller.
        return getSystem().getMBean(getClientProxyAdminMXBean().getMBeanObjectName());
    }
}
