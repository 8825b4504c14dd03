/*
 * Session attributes shared by the session MXBean interfaces: login user name and start time.
 */
package com.talbetor.mbeans.client;

import com.melrotia.doclets.IncludeInDocs;

import java.util.Date;

import javax.management.MXBean;

@IncludeInDocs
@MXBean
public interface ClientSessionMXBean {
  public String getUserName();

  public Date getStartTime();

}
