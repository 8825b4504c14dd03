/*
 * JMX interface for a single user's log that adds the user name and notification info, structured
 * and as text, to the common logging operations.
 */
package com.talbetor.mbeans.logging;

import com.melrotia.doclets.IncludeInDocs;

import javax.management.MBeanNotificationInfo;
import javax.management.MXBean;

@IncludeInDocs
@MXBean
public interface UserLoggingMXBean
    extends LoggingMXBean {

    public String getUserName();

    public MBeanNotificationInfo[] getNotificationInfo();

    public String[] getNotificationInfoAsText();
}
