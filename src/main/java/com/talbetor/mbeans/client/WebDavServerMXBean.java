/*
 * Read-only WebDAV server attributes: session type name, port, and counts of valid, invalid and
 * cached requests.
 */
package com.talbetor.mbeans.client;

import com.melrotia.doclets.IncludeInDocs;

import javax.management.MXBean;

@IncludeInDocs
@MXBean
public interface WebDavServerMXBean {
  public String getWebDavServerType();

  public int getPort();

  public long getValidRequestCount();

  public long getInvalidRequestCount();

  public long getCachedRequestCount();
}
