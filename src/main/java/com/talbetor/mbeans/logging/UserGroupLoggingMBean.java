/*
 * Log MBean for a user group, registered under type Group and named "<group>-<domain>", that
 * copies each entry on to the logging MBean of every user in the group. The group's own filter and
 * logger run first; each user's copy is passed with a null logger, so log4j sees the entry once,
 * and writeToXmpp is passed through unchanged.
 */
package com.talbetor.mbeans.logging;

import com.talbetor.shellobjects.User;
import com.talbetor.shellobjects.UserGroup;
import com.melrotia.util.LogEntry;

import org.apache.log4j.Logger;

public class UserGroupLoggingMBean
    extends LoggingMBean
    implements UserGroupLoggingMXBean {

    private static final Logger logger = Logger.getLogger(UserGroupLoggingMBean.class);

    private final UserGroup userGroup;

    public UserGroupLoggingMBean(UserGroup userGroup) {
        this.userGroup = userGroup;
    }

    public UserGroup getUserGroup() {
        return this.userGroup;
    }

    @Override
    public String getGroupName() {
        return getUserGroup().getName();
    }

    @Override
    public String getGroupDomainName() {
        return getUserGroup().getDomainName();
    }

    @Override
    protected String getMBeanType() {
        return "Group";
    }

    @Override
    public String getMBeanName() {
        return String.format("%s-%s", getUserGroup().getName(), getUserGroup().getDomainName());
    }

    @Override
    public void addLogEntry(Logger logger,
                            boolean writeToXmpp,
                            LogEntry logEntry) {

        super.addLogEntry(logger, writeToXmpp, logEntry);

        // The loop does not depend on the group's level check, so users receive the entry even
        // when this group's filter drops it.
        for (User user : getUserGroup().getUsers()) {
            user.getUserLoggingMXBean().addLogEntry(null, writeToXmpp, logEntry);
        }
    }
}
