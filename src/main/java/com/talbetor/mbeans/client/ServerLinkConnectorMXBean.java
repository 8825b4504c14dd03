/*
 * Publishes the inherited connector attributes as an MXBean for server link connectors.
 */
package com.talbetor.mbeans.client;

import com.melrotia.doclets.IncludeInDocs;

import javax.management.MXBean;

@IncludeInDocs
@MXBean
public interface ServerLinkConnectorMXBean
        extends ClientConnectorMXBean {
}
