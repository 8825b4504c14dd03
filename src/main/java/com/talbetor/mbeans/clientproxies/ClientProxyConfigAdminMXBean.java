/*
 * JMX interface for the client-proxy config admin; it adds nothing to SessionConfigAdminMXBean and
 * only gives this admin its own MXBean type.
 */
package com.talbetor.mbeans.clientproxies;

import com.talbetor.mbeans.connectors.SessionConfigAdminMXBean;
import com.melrotia.doclets.IncludeInDocs;

import javax.management.MXBean;

@MXBean
@IncludeInDocs
public interface ClientProxyConfigAdminMXBean
        extends SessionConfigAdminMXBean {

}
