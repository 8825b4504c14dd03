/*
 * JMX interface for a bounded, level-filtered log: read or set the minimum level and maximum size,
 * clear the log or add entries, and read entries as Data rows or text. LoggingMBean defines every
 * one of these methods.
 */
package com.talbetor.mbeans.logging;

import com.melrotia.doclets.IncludeInDocs;

import javax.management.MXBean;
import javax.management.OperationsException;

@IncludeInDocs
@MXBean
public interface LoggingMXBean {

    public String getLogLevel();

    public void setLogLevel(String logLevel)
        throws OperationsException;

    public void clearLog();

    public int getMaxLogSize();

    public int getLogSize();

    public void setMaxLogSize(int maxSize)
        throws OperationsException;

    public void addLogEntry(String logLevel, String msg)
        throws OperationsException;

    public LoggingMBean.Data[] getLog();

    public String[] getLogAsText();
}
