/*
 * Marks the server link config admin as an MXBean that adds nothing to what
 * SessionConfigAdminMXBean declares.
 */
package com.talbetor.mbeans.serverlinks;

import com.talbetor.mbeans.connectors.SessionConfigAdminMXBean;
import com.melrotia.doclets.IncludeInDocs;

import javax.management.MXBean;

@MXBean
@IncludeInDocs
public interface ServerLinkConfigAdminMXBean extends SessionConfigAdminMXBean {
}
