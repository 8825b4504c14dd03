/*
 * Exposes one ServerLinkConnector over JMX; the MBean name comes from the connector's server link
 * MBean name and the type from SessionType.ServerLinkConnector. The server name and connection
 * description are read from the connector's MBeanServer on each call. Stopping needs a
 * confirmation and reports a StatementException as an OperationsException.
 */
package com.talbetor.mbeans.serverlinks;

import com.talbetor.bridge.common.SessionType;
import com.talbetor.mbeans.connectors.ServerConnectorMBean;
import com.talbetor.shellobjects.ServerLinkConnector;
import com.talbetor.util.MBeanUtils;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.util.Date;

import javax.management.OperationsException;

public class ServerLinkConnectorMBean extends ServerConnectorMBean implements ServerLinkConnectorMXBean {

    private final ServerLinkConnector serverLinkConnector;

    public ServerLinkConnectorMBean(final ServerLinkConnector serverLinkConnector) {
        this.serverLinkConnector = serverLinkConnector;
    }

    @Override
    public String getMBeanName() {
        return getConnector().getServerLinkMBeanName();
    }

    @Override
    protected ServerLinkConnector getConnector() {
        return this.serverLinkConnector;
    }

    @Override
    protected String getMBeanType() {
        return SessionType.ServerLinkConnector.getMBeanType();
    }

    @Override
    public String getMBeanServerName() {
        return getConnector().getMBeanServer().getName();
    }

    @Override
    public String getConnectionDesc() {
        return getConnector().getMBeanServer().getConnectionDesc();
    }

    @Override
    public String stopServerLink(final String areYouSure) throws OperationsException {
        // The confirmation is checked before stopServerLink is called on the connector.
        MBeanUtils.verifyDeletion(areYouSure);
        try {
            getConnector().stopServerLink();
            // The message quotes the MBean server name read after the stop and stamps it with new
            // Date() in Date's toString form.
            return String.format("ServerLink for MBeanServer %s stopped at %s.", Utils.quote(getMBeanServerName()), new Date());
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }
}
