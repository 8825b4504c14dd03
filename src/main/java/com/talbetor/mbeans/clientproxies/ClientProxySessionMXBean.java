/*
 * JMX interface for a client-proxy user session. It adds to UserSessionMXBean the
 * dynamic-client-proxy flag, a start operation and a JSON listing of the session's connectors.
 */
package com.talbetor.mbeans.clientproxies;

import com.talbetor.jmx.ParamDesc;
import com.talbetor.mbeans.usersessions.UserSessionMXBean;
import com.melrotia.doclets.IncludeInDocs;

import javax.management.MXBean;
import javax.management.OperationsException;

@MXBean
@IncludeInDocs
public interface ClientProxySessionMXBean
        extends UserSessionMXBean {

    public boolean isDynamicClientProxyAllowed();

    /**
     * The ParamDesc labels tell JMX clients that name is an MBean server name and that port is the
     * port to pair with it.
     */
    public String startClientProxy(@ParamDesc(value = "name",
                                               description = "MBeanServer name") String name,
                                   @ParamDesc(value = "port",
                                               description = "Port") int port) throws OperationsException;

    public String connectorsAsJson();

}
