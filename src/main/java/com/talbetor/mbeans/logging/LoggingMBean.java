/*
 * Keeps a bounded in-memory log for a JMX-managed object and filters entries by a settable minimum
 * level. An entry that passes the filter is stored in a rolling queue that starts with a maximum
 * of 100 entries and is broadcast as a JMX notification carrying its text and level name; a log4j
 * logger, when one is given, receives the entry first whatever its level. Reads return the queue
 * reversed, as Data rows for MXBean clients or as strings, and subclasses override addLogEntry to
 * pass entries on to further places.
 */
package com.talbetor.mbeans.logging;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.talbetor.conf.Notifications;
import com.melrotia.dsji.util.GenericMBean;
import com.melrotia.util.LogEntry;
import com.melrotia.util.LogLevel;
import com.melrotia.util.RollingQueue;
import com.melrotia.util.ValueTransformer;

import java.beans.ConstructorProperties;
import java.util.Date;

import javax.management.MBeanNotificationInfo;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.OperationsException;

import org.apache.log4j.Logger;

public abstract class LoggingMBean
    extends GenericMBean {

    private static final Logger logger = Logger.getLogger(LoggingMBean.class);

    /**
     * Static, so all instances share it; each entry becomes a Data row whose level is the enum
     * constant's name.
     */
    private static final ValueTransformer<LogEntry, Data> toDataTransformer =
        ValueTransformer.newValueTransformer(new Function<LogEntry, Data>() {
            @Override
            public Data apply(LogEntry logEntry) {
                return new Data(logEntry.getDate(),
                                logEntry.getLogLevel().name(),
                                logEntry.getMsg());
            }
        });

    private static final ValueTransformer<LogEntry, String> toStringTransformer =
        ValueTransformer.newValueTransformer(new Function<LogEntry, String>() {
            @Override
            public String apply(LogEntry logEntry) {
                return logEntry.toString();
            }
        });

    private final RollingQueue<LogEntry> logEntryQueue = RollingQueue.newQueue(100);

    /**
     * Minimum level that is stored and notified; with the default Info, lower entries are dropped
     * from the queue but still reach the logger passed to addLogEntry.
     */
    private LogLevel logLevel = LogLevel.Info;

    @Override
    public MBeanNotificationInfo[] getNotificationInfo() {
        return Notifications.getMBeanNotificationInfo(Notifications.Logging);
    }

    public String getLogLevel() {
        return this.logLevel.name();
    }

    public void setLogLevel(String logLevel)
        throws OperationsException {
        this.logLevel = LogLevel.valueForJmx(logLevel);
    }

    private RollingQueue<LogEntry> getLogEntryQueue() {
        return this.logEntryQueue;
    }

    public int getLogSize() {
        return getLogEntryQueue().size();
    }

    public void clearLog() {
        getLogEntryQueue().clear();
    }

    public int getMaxLogSize() {
        return getLogEntryQueue().getMaxSize();
    }

    public void setMaxLogSize(int maxSize)
        throws OperationsException {
        // Sizes below one are rejected before the queue is touched, e.g. 0 or -5 throw, so the
        // queue's maximum stays at least one.
        if (maxSize < 1)
            throw new OperationsException("Invalid max log size: " + maxSize);
        getLogEntryQueue().setMaxSize(maxSize);
    }

    public Data[] getLog() {
        // Reverses the queue's list order before converting it; Data.class lets the transformer
        // build a typed array.
        return toDataTransformer.transform(Lists.reverse(getLogEntryQueue().asList()), Data.class);
    }

    public String[] getLogAsText() {
        return toStringTransformer.transform(Lists.reverse(getLogEntryQueue().asList()), String.class);
    }

    public void addLogEntry(String logLevel,
                            String msg)
        throws OperationsException {
        // Entries added through JMX use the source "local", are written to this class's logger and
        // are flagged for XMPP, which UserLoggingMBean acts on.
        addLogEntry(logger, true, new LogEntry(LogLevel.valueForJmx(logLevel), "local", msg));
    }

    public void addLogEntry(Logger logger,
                            boolean writeToXmpp,
                            LogEntry logEntry) {

        // A null logger skips log4j output; UserGroupLoggingMBean passes null when copying an
        // entry to its users, so the entry is written to log4j only once.
        if (logger != null)
            logEntry.writeToLog(logger);

        final LogLevel entryLevel = logEntry.getLogLevel();
        final LogLevel configLevel = this.logLevel;
        // Severity follows LogLevel's declaration order because ordinals are compared: with the
        // level set to Info, an entry passes only if its level is declared at or after Info.
        if (entryLevel.ordinal() >= configLevel.ordinal()) {
            getLogEntryQueue().add(logEntry);
            sendNotification(logEntry);
        }
    }

    private void sendNotification(LogEntry logEntry) {
        try {
            // The type is the Logging definition's first notification type, the message is the
            // entry text, and the level name is set as user data so listeners can read it without
            // parsing the text.
            final Notification notification =
                new Notification(Notifications.Logging.getNotificationType(0),
                                 getObjectName(),
                                 getSequenceNumber(),
                                 logEntry.getEntryText());
            notification.setUserData(logEntry.getLogLevel().name());
            sendNotification(notification);
        } catch (MalformedObjectNameException e) {
            logger.error(e);
        }
    }

    public static class Data {
        private final Date date;
        private final String logLevel;
        private final String msg;

        /**
         * The first property is named "date" to match the getter getDate.
         */
        @ConstructorProperties({"date", "logLevel", "msg"})
        public Data(Date date,
                    String logLevel,
                    String msg) {
            this.date = date;
            this.logLevel = logLevel;
            this.msg = msg;
        }

        public Date getDate() {
            return this.date;
        }

        public String getLogLevel() {
            return this.logLevel;
        }

        public String getMsg() {
            return this.msg;
        }
    }
}
