/*
 * Declares the per-user-session JMX interface. It extends the to-server message statistics with
 * session identity and status, JSON, the connection description, an evaluate operation for shell
 * input, and to-client request and post counts.
 */
package com.talbetor.mbeans.usersessions;

import com.talbetor.jmx.ParamDesc;
import com.talbetor.mbeans.statistics.ToServerMessageStatisticsMXBean;
import com.melrotia.doclets.IncludeInDocs;

import javax.management.MXBean;
import javax.management.OperationsException;

@IncludeInDocs
@MXBean
public interface UserSessionMXBean
      extends ToServerMessageStatisticsMXBean
{
    String asJson();

    String getConnectionDesc()
          throws OperationsException;

    String evaluate(@ParamDesc(value = "input",
                               description = "TalbeTor shell input") final String input)
          throws OperationsException;

    String getClientId();

    String getGroupName();

    String getDescription();

    String getConfigName();

    String getRemoteHostName();

    String getRemoteAddress();

    String getStatus();

    String getStartTime();

    long getToClientRequestCount();

    long getToClientPostCount();
}
