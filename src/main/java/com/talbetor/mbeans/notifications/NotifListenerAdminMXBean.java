/*
 * Declares the JMX operations and attributes served through NotifListenerAdminMBean for creating,
 * looking up, deleting and listing notification listeners, plus notification info.
 */
package com.talbetor.mbeans.notifications;

import com.melrotia.doclets.IncludeInDocs;

import javax.management.MBeanNotificationInfo;
import javax.management.MXBean;
import javax.management.OperationsException;

@MXBean
@IncludeInDocs
public interface NotifListenerAdminMXBean {
    int getNotifListenerCount();

    String newListener(String name)
            throws OperationsException;

    String newListener(String name, String filter)
            throws OperationsException;

    boolean hasListener(String name)
            throws OperationsException;

    String deleteListener(String name)
            throws OperationsException;

    NotifListenerAdminMBean.Data[] getNotfListeners();

    String[] getNotfListenersAsText();

    MBeanNotificationInfo[] getNotificationInfo();

    String[] getNotificationInfoAsText();
}
