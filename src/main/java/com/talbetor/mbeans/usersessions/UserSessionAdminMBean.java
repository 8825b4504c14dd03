/*
 * Admin bean for user sessions. It advertises the UserSession and UserSessionConnection
 * notification kinds, and answers counts and listings from getAllSessions through the transformers
 * inherited from GenericSessionAdminMBean.
 */
package com.talbetor.mbeans.usersessions;

import com.talbetor.conf.Notifications;
import com.talbetor.mbeans.connectors.ConnectorAdminMBean;
import com.talbetor.shellobjects.UserSessionAdmin;

import javax.management.MBeanNotificationInfo;

public class UserSessionAdminMBean
      extends GenericSessionAdminMBean
      implements UserSessionAdminMXBean
{
    public UserSessionAdminMBean(final UserSessionAdmin userSessionAdmin)
    {
        super(userSessionAdmin);
    }

    @Override
    public MBeanNotificationInfo[] getNotificationInfo()
    {
        return Notifications.getMBeanNotificationInfo(Notifications.UserSession, Notifications.UserSessionConnection);
    }

    @Override
    public int getUserSessionCount()
    {
        // The size of the session collection at the time of the call.
        return this.getAllSessions().size();
    }

    @Override
    public ConnectorAdminMBean.Data[] getUserSessions()
    {
        // Each session becomes one ConnectorAdminMBean.Data row through the shared
        // DataTransformer.
        return DataTransformer.transform(this.getAllSessions(),
                                         ConnectorAdminMBean.Data.class);
    }

    @Override
    public String[] getUserSessionsAsText()
    {
        return TextTransformer.transform(this.getAllSessions(), String.class);
    }
}
