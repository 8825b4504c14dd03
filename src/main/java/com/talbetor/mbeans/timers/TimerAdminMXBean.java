/*
 * Declares the JMX management interface for timer administration. Because it is an @MXBean,
 * getters such as getTimerCount and getTimers become read-only attributes and the remaining
 * methods become operations, with Data arrays mapped to open types. TimerAdminMBean is concrete
 * and implements this interface without declaring getNotificationInfoAsText, so that method must
 * come from its superclass.
 */
package com.talbetor.mbeans.timers;

import com.melrotia.doclets.IncludeInDocs;

import javax.management.MBeanNotificationInfo;
import javax.management.MXBean;
import javax.management.OperationsException;

@IncludeInDocs
@MXBean
public interface TimerAdminMXBean
{
    int getTimerCount();

    TimerAdminMBean.Data[] getTimers();

    String[] getTimersAsText();

    String newTimer(final String name)
          throws OperationsException;

    String newTimer(final String name,
                    final boolean paused,
                    final int intervalSecs,
                    final String action)
          throws OperationsException;

    boolean hasTimer(final String name)
          throws OperationsException;

    String deleteTimer(final String name)
          throws OperationsException;

    String deleteTimers(final String... names)
          throws OperationsException;

    MBeanNotificationInfo[] getNotificationInfo();

    String[] getNotificationInfoAsText();
}
