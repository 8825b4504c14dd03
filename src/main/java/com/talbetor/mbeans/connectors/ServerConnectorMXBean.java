/*
 * JMX management interface for a server connector that combines to-client and to-server message
 * statistics with connection attributes, log access and JSON dumps. ServerConnectorMBean defines
 * methods with each of these signatures, so a concrete subclass can declare this interface without
 * adding any members of its own.
 */
package com.talbetor.mbeans.connectors;

import com.talbetor.mbeans.statistics.ToClientMessageStatisticsMXBean;
import com.talbetor.mbeans.statistics.ToServerMessageStatisticsMXBean;
import com.melrotia.doclets.IncludeInDocs;

import javax.management.OperationsException;

@IncludeInDocs
public interface ServerConnectorMXBean
    extends ToClientMessageStatisticsMXBean, ToServerMessageStatisticsMXBean {

    public String getClientId();

    public String getGroupName();

    public String getConfigName();

    public String getMBeanServerName();

    public String getRemoteHostName();

    public String getRemoteAddress();

    public String getStatus();

    public String getStartTime();

    public String getDescription();

    public String[] getLogAsText();

    public String asJson();

    public void clearLog();

    public void addLogEntry(String logLevel, String msg)
        throws OperationsException;

    public String serverStatisticsAsJson();
}
