/*
 * Immutable, serializable record of one log message holding its level, source, text and creation
 * time. It renders itself as text for display or chat, and it can replay its message into a log4j
 * logger at the matching level.
 */
package com.melrotia.util;

import java.io.Serializable;
import java.util.Date;

public class LogEntry implements Serializable {

    private static final long serialVersionUID = -1892188726472249856L;
    /**
     * Stamped at construction, so the time is when the entry was built, not when it is written
     * out.
     */
    private final Date date = new Date(System.currentTimeMillis());
    private final LogLevel logLevel;
    private final String msg;
    private final String source;

    public LogEntry(final LogLevel logLevel, final String source, final String msg) {
        this.logLevel = logLevel;
        this.msg = msg;
        this.source = source;
    }

    public Date getDate() {
        return this.date;
    }

    public LogLevel getLogLevel() {
        return this.logLevel;
    }

    public String getSource() {
        return this.source;
    }

    public String getMsg() {
        return this.msg;
    }

    public String getEntryText() {
        // name() gives for example "Warn", which is upper-cased to "WARN", so an entry reads "WARN
        // : disk full".
        return String.format("%s : %s", this.getLogLevel().name().toUpperCase(), this.getMsg());
    }

    public String getXmppText() {
        return String.format("%s", this.getMsg());
    }

    public void writeToLog(final org.apache.log4j.Logger logger) {
        // Each level maps to the log4j method of the same name; the source is not passed along.
        switch (this.getLogLevel()) {
            case Trace:
                logger.trace(this.getMsg());
                break;
            case Debug:
                logger.debug(this.getMsg());
                break;
            case Info:
                logger.info(this.getMsg());
                break;
            case Warn:
                logger.warn(this.getMsg());
                break;
            case Error:
                logger.error(this.getMsg());
                break;
            case Fatal:
                logger.fatal(this.getMsg());
                break;
        }
    }

    public String toString() {
        return this.getEntryText() + " at " + this.getDate();
    }
}
