/*
 * Abstract base for server-link authentication requests. It adds the client-side user-session
 * MBean server name and a config name to AuthenticateRequest, passes null as the fourth superclass
 * argument, and forwards the other values. Subclasses read both values back through the getters
 * when they build a ServerLinkConnector.
 */
package com.talbetor.bridge.msgs.serverlink;

import com.talbetor.bridge.msgs.client.AuthenticateRequest;

public abstract class AuthenticateServerLink
        extends AuthenticateRequest {

    private static final long serialVersionUID = -21295711251002895L;

    private final String clientSiderUserSessionMBeanServerName;
    private final String configName;

    protected AuthenticateServerLink(final String clientSiderUserSessionMBeanServerName,
                                     final long clientSideClientId,
                                     final String serverSideClientId,
                                     final String configName,
                                     final String mbeanServerName,
                                     final boolean isDynamicConnector) {
        super(clientSideClientId, serverSideClientId, mbeanServerName, null, isDynamicConnector);
        this.clientSiderUserSessionMBeanServerName = clientSiderUserSessionMBeanServerName;
        this.configName = configName;
    }

    /**
     * Can be null: the pid subclass passes null for the config name.
     */
    public String getConfigName() {
        return this.configName;
    }

    protected String getClientSideUserSessionMBeanServerName() {
        return this.clientSiderUserSessionMBeanServerName;
    }
}
