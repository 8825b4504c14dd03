/*
 * Wraps one ClientProxyConnector as an MBean named by the connector's client-proxy MBean name and
 * typed from SessionType.ClientProxyConnector. Port, MBean server name and URL, and client count
 * are read live from the connector on each call. stopClientProxy checks the confirmation, stops
 * the connector and reports the port, the quoted server name and the current time.
 * getConnectorStatusMsgs renders the connector's status posts in reverse order.
 */
package com.talbetor.mbeans.clientproxies;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.talbetor.bridge.common.SessionType;
import com.talbetor.bridge.msgs.clientproxy.UpdateClientProxyStatusPost;
import com.talbetor.mbeans.connectors.ServerConnectorMBean;
import com.talbetor.shellobjects.ClientProxyConnector;
import com.talbetor.util.MBeanUtils;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.management.OperationsException;

public class ClientProxyConnectorMBean
        extends ServerConnectorMBean
        implements ClientProxyConnectorMXBean {

    private final ClientProxyConnector connector;

    public ClientProxyConnectorMBean(ClientProxyConnector connector) {
        this.connector = connector;
    }

    @Override
    protected ClientProxyConnector getConnector() {return this.connector;}

    @Override
    public String getMBeanName() { return getConnector().getClientProxyMBeanName(); }

    @Override
    protected String getMBeanType() {return SessionType.ClientProxyConnector.getMBeanType();}

    @Override
    public String getMBeanServerName() { return getConnector().getMBeanServerName(); }

    @Override
    public String getMBeanServerUrl() { return getConnector().getMBeanServer().getUrl(); }

    @Override
    public int getPort() { return getConnector().getPort(); }

    @Override
    public int getCurrentClientCount() { return getConnector().getCurrentClientCount(); }

    @Override
    public String stopClientProxy(String confirmation) throws OperationsException {
        // This check sits outside the try, so an OperationsException it throws reaches the caller
        // unchanged rather than rewrapped.
        MBeanUtils.verifyDeletion(confirmation);
        try {
            getConnector().stopClientProxy();
            // The port and server name are read from the connector after the stop; for port 9000
            // on server alpha the reply names both plus the time of the call.
            return String.format("ClientProxy on port %d for MBeanServer %s stopped at %s.",
                                 getPort(),
                                 Utils.quote(getMBeanServerName()),
                                 new Date());
        } catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public String[] getConnectorStatusMsgs() {
        // The list is reversed before rendering, so the last post in it comes first: posts A, B, C
        // give C, B, A.
        List<UpdateClientProxyStatusPost> list = getConnector().getServerStatusPosts().asList();
        // Collections2.transform gives a lazy view; toString runs on each post when toArray copies
        // the view into the array.
        Collection<String> vals = Collections2.transform(Lists.reverse(list),
                                                         new Function<UpdateClientProxyStatusPost, String>() {
                                                             @Override
                                                             public String apply(UpdateClientProxyStatusPost post) {
                                                                 return post.toString();
                                                             }
                                                         });
        return vals.toArray(new String[vals.size()]);
    }
}
