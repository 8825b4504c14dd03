/*
 * One read-only attribute: the remote shell's session type name.
 */
package com.talbetor.mbeans.client;

import com.melrotia.doclets.IncludeInDocs;

import javax.management.MXBean;

@IncludeInDocs
@MXBean
public interface RemoteShellMXBean {
  public String getRemoteShellType();
}
