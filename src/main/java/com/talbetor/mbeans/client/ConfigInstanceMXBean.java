/*
 * Adds the connection description to the shared session attributes for configuration instance
 * beans.
 */
package com.talbetor.mbeans.client;

import com.melrotia.doclets.IncludeInDocs;

import javax.management.MXBean;

@IncludeInDocs
@MXBean
public interface ConfigInstanceMXBean
        extends ClientSessionMXBean {
  public String getConnectionDesc();
}
