/*
 * Declares the JMX management interface for group administration. As an @MXBean, its Data arrays
 * are mapped to composite open types. MBeanServerGroupAdminMBean defines neither notification
 * method, so it inherits both.
 */
package com.talbetor.mbeans.mbeanservergroups;

import com.melrotia.doclets.IncludeInDocs;

import javax.management.MBeanNotificationInfo;
import javax.management.MXBean;
import javax.management.OperationsException;

@IncludeInDocs
@MXBean
public interface MBeanServerGroupAdminMXBean {

    public int getGroupCount();

    public MBeanServerGroupAdminMBean.Data[] getGroups();

    public String[] getGroupsAsText();

    public String newGroup(final String name) throws OperationsException;

    public boolean hasGroup(final String name) throws OperationsException;

    public String deleteGroup(final String name) throws OperationsException;

    public MBeanNotificationInfo[] getNotificationInfo();

    public String[] getNotificationInfoAsText();
}
