/*
 * Adapts a ClientProxySession for JMX on top of UserSessionMBean. The session is narrowed to
 * ClientProxySession, so the bean can start client proxies, report whether dynamic client proxies
 * are allowed and return the session's connectors as JSON. A StatementException from a start is
 * rethrown as an OperationsException with only its message.
 */
package com.talbetor.mbeans.clientproxies;

import com.talbetor.mbeans.usersessions.UserSessionMBean;
import com.talbetor.shellobjects.ClientProxySession;
import com.melrotia.polydsl.grammar.StatementException;

import javax.management.OperationsException;

public class ClientProxySessionMBean
        extends UserSessionMBean
        implements ClientProxySessionMXBean {

    public ClientProxySessionMBean(ClientProxySession session) { super(session); }

    /**
     * The cast relies on the superclass returning the ClientProxySession given to the constructor.
     */
    @Override
    protected ClientProxySession getUserSession() {return (ClientProxySession) super.getUserSession();}

    @Override
    public String startClientProxy(String name, int port) throws OperationsException {
        try {
            // The returned string is the session's own reply, passed through unchanged.
            return getUserSession().startClientProxy(name, port);
        } catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public boolean isDynamicClientProxyAllowed() { return getUserSession().isDynamicClientProxyAllowed(); }

    @Override
    public String connectorsAsJson() { return getUserSession().connectorsAsJson(); }
}
