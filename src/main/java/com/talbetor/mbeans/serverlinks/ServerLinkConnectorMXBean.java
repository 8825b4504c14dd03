/*
 * Adds to the server connector MXBean a connection description, a stop operation that needs
 * confirmation, and a flag for whether the connector is dynamic.
 */
package com.talbetor.mbeans.serverlinks;

import com.talbetor.mbeans.connectors.ServerConnectorMXBean;
import com.melrotia.doclets.IncludeInDocs;

import javax.management.MXBean;
import javax.management.OperationsException;

@MXBean
@IncludeInDocs
public interface ServerLinkConnectorMXBean extends ServerConnectorMXBean {
    String getConnectionDesc();

    String stopServerLink(final String areYouSure) throws OperationsException;

    boolean isDynamicConnector();
}
