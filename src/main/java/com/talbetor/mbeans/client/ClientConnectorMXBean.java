/*
 * The eight read-only connector attributes that ClientConnectorMBean serves from its connector.
 */
package com.talbetor.mbeans.client;

import com.melrotia.doclets.IncludeInDocs;

import java.net.URI;

@IncludeInDocs
public interface ClientConnectorMXBean {
  public String getBridgeVersion();

  public String getConnectionDesc();

  public String getHostName();

  public String getLoginName();

  public URI getServerUrl();

  public String getSessionName();

  /**
   * Exposed as a raw long here, while ClientSessionMBean wraps the same connector value in a Date.
   */
  public long getStartTime();

  public boolean isDynamic();
}
