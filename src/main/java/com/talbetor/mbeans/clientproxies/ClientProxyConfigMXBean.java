/*
 * JMX interface for one client-proxy configuration. Clients can read its name and description,
 * delete it with a confirmation, add or remove a client proxy by name and port, and list its
 * client proxies as Data rows or as text.
 */
package com.talbetor.mbeans.clientproxies;

import com.talbetor.jmx.ParamDesc;
import com.talbetor.jmx.ReturnToParentParent;
import com.melrotia.doclets.IncludeInDocs;

import javax.management.MXBean;
import javax.management.OperationsException;

@MXBean
@IncludeInDocs
public interface ClientProxyConfigMXBean {

    public String getConfigName();

    public String getDescription();

    /**
     * The ParamDesc only documents the confirmation for clients; the implementation checks it
     * before deleting anything.
     */
    @ReturnToParentParent
    public String deleteConfig(@ParamDesc(value = "confirmation",
                                           description = "Type \"yes\" to confirm action.") String confirmation)
            throws OperationsException;

    public String newClientProxy(String name, int port)
            throws OperationsException;

    public String deleteClientProxy(String name, int port)
            throws OperationsException;

    public ClientProxyConfigMBean.Data[] getClientProxies();

    public String[] getClientProxiesAsText();
}
