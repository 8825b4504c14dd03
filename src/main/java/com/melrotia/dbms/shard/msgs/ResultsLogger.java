/*
 * Collects log messages raised while a request executes and routes each one by type. Immediate
 * entries are wrapped in a LoggerMessage and sent to the client at once through the request.
 * Deferred entries stay in a list that travels with the serialized logger and is later written to
 * a log4j Logger by reportLogging. Each level method builds an entry with a null second argument
 * and the given text.
 */
package com.melrotia.dbms.shard.msgs;

import com.google.common.collect.Lists;
import com.melrotia.util.LogEntry;
import com.melrotia.util.LogLevel;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;

public class ResultsLogger
        implements Serializable {

    public enum LoggingType {Immediate, Deferred}

    private static final long             serialVersionUID = 4580231250199235180L;

    public static ResultsLogger newResultsLogger(final Request request) {
        return new ResultsLogger(request);
    }

    private ResultsLogger(final Request request) {
        this.request = request;
    }

    final           List<LogEntry>        entryList        = Lists.newArrayList();
    /**
     * Transient, so after deserialization the request is null and Immediate sends need the
     * original object; the deferred list and reportLogging still work.
     */
    final transient Request               request;

    private List<LogEntry> getMsgList() {
        return this.entryList;
    }

    /**
     * Writes the deferred entries in the order they were added.
     */
    public void reportLogging(final Logger logger) {
        for (final LogEntry logEntry : getMsgList()) {
            logEntry.writeToLog(logger);
        }
    }

    private Request getRequest() {
        return this.request;
    }

    private void sendLogEntry(final LoggingType loggingType,
                              final LogEntry logEntry) {
        // The two checks are independent; a null type matches neither, and the entry is dropped.
        if (loggingType == LoggingType.Immediate) {
            getRequest()
                    .sendToClient(LoggerMessage.newLoggerMessage(logEntry, getRequest()));
        }
        if (loggingType == LoggingType.Deferred) {
            getMsgList()
                    .add(logEntry);
        }
    }

    public void debug(final LoggingType loggingType,
                      final String msg) {
        sendLogEntry(loggingType, new LogEntry(LogLevel.Debug, null, msg));
    }

    public void info(final LoggingType loggingType,
                     final String msg) {
        sendLogEntry(loggingType, new LogEntry(LogLevel.Info, null, msg));
    }

    public void warn(final LoggingType loggingType,
                     final String msg) {
        sendLogEntry(loggingType, new LogEntry(LogLevel.Warn, null, msg));
    }

    public void error(final LoggingType loggingType,
                      final String msg) {
        sendLogEntry(loggingType, new LogEntry(LogLevel.Error, null, msg));
    }
}
