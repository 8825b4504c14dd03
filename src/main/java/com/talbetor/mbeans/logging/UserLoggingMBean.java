/*
 * Log MBean for one user, registered under type User and named after the user, that can also send
 * each entry to that user over XMPP.
 */
package com.talbetor.mbeans.logging;

import com.talbetor.shell.XmppShell;
import com.talbetor.shellobjects.User;
import com.melrotia.util.LogEntry;

import org.apache.log4j.Logger;

public class UserLoggingMBean
    extends LoggingMBean
    implements UserLoggingMXBean {

    private final User user;

    public UserLoggingMBean(User user) {
        this.user = user;
    }

    public User getUser() {
        return this.user;
    }

    @Override
    public String getUserName() {
        return getUser().getName();
    }

    @Override
    protected String getMBeanType() {
        return "User";
    }

    @Override
    public String getMBeanName() {
        return getUserName();
    }

    @Override
    public void addLogEntry(Logger logger,
                            boolean writeToXmpp,
                            LogEntry logEntry) {

        super.addLogEntry(logger, writeToXmpp, logEntry);

        // Runs after super's level check but does not depend on its outcome: an entry below this
        // user's level is not stored, yet is still sent when writeToXmpp is true.
        if (writeToXmpp) {
            final String logMsg = logEntry.getXmppText();
            XmppShell.getSingleton().sendLogEntry(getUser(), logMsg);
        }
    }
}
