/*
 * JMX interface for one client-proxy connector. It adds to the server-connector view the port, a
 * dynamic flag, the MBean server URL, the current client count, a confirmed stop operation and the
 * connector's status messages.
 */
package com.talbetor.mbeans.clientproxies;

import com.talbetor.jmx.ParamDesc;
import com.talbetor.jmx.ReturnToParentParent;
import com.talbetor.mbeans.connectors.ServerConnectorMXBean;
import com.melrotia.doclets.IncludeInDocs;

import javax.management.MXBean;
import javax.management.OperationsException;

@MXBean
@IncludeInDocs
public interface ClientProxyConnectorMXBean
        extends ServerConnectorMXBean {

    public int getPort();

    /**
     * isDynamicConnector is not declared in ClientProxyConnectorMBean, so its implementation comes
     * from a superclass.
     */
    public boolean isDynamicConnector();

    public String getMBeanServerUrl();

    public int getCurrentClientCount();

    @ReturnToParentParent
    public String stopClientProxy(@ParamDesc(value = "confirmation",
                                              description = "Type \"yes\" to confirm action.") String confirmation)
            throws OperationsException;

    public String[] getConnectorStatusMsgs();
}
