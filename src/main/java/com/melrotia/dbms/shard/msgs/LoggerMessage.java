/*
 * Carries a log entry from the server to the client as an async message, along with the id of the
 * request it belongs to. On the client, onClientArrival writes the entry to a static logger shared
 * by the process. If no logger has been set, the entry is dropped.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.ClientContext;
import com.melrotia.dbms.shard.client.ClientHandler;
import com.melrotia.util.LogEntry;

import org.apache.log4j.Logger;

public class LoggerMessage extends AsyncMessage {
    /**
     * Static, so it is never serialized with a message; it has to be set with setLogger in the
     * process where messages arrive.
     */
    private static Logger logger = null;
    private static final long serialVersionUID = -6108267456053742572L;
    private final long requestId;
    private final LogEntry logEntry;

    public static LoggerMessage newLoggerMessage(LogEntry logEntry,
                                                 Request request) {
        return new LoggerMessage(logEntry, request);
    }

    private LoggerMessage(LogEntry logEntry,
                          Request request) {
        super(request.getClientContext());
        // Kept with the entry, but only the entry is used on arrival.
        requestId = request.getRequestId();
        this.logEntry = logEntry;
    }

    public static Logger getLogger() {
        return logger;
    }

    public static void setLogger(Logger logger) {
        LoggerMessage.logger = logger;
    }

    @Override
    public final void onClientArrival(ClientHandler clientHandler, ClientContext clientContext) {
        if (getLogger() != null)
            logEntry.writeToLog(getLogger());
    }
}
