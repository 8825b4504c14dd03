/*
 * Forwards log calls both to a local log4j logger and, as LogEntryPost messages, to the server
 * through the owning ClientConnector. The class extends log4j's Logger but replaces its level
 * checks with its own LogLevel field, which starts at Info. Each debug, trace, info, warn, error
 * and fatal call checks that field first. If the level passes, it writes locally and then submits
 * a post. Only the error overloads can ask for the entry to be written to XMPP.
 */
package com.talbetor.bridge.client;

import com.talbetor.bridge.msgs.client.LogEntryPost;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.LogLevel;

import org.apache.log4j.Logger;

public class ConnectorLogger
        extends Logger {
    /**
     * Local output goes through this static logger, not through the instance itself. The instance
     * is built directly with the class name rather than through getLogger.
     */
    private static final Logger logger = Logger.getLogger(ConnectorLogger.class);
    private final ClientConnector connector;
    /**
     * Changes only through setCurrentLogLevel and gates both local and remote output. Local output
     * still also has to pass the static logger's own log4j level.
     */
    private LogLevel currentLogLevel;

    public ConnectorLogger(final ClientConnector connector) {
        super(ConnectorLogger.class.getName());
        this.currentLogLevel = LogLevel.Info;
        this.connector = connector;
    }

    private ClientConnector getConnector() {
        return this.connector;
    }

    private LogLevel getCurrentLevel() {
        return this.currentLogLevel;
    }

    public String getCurrentLogLevel() {
        return this.getCurrentLevel().name();
    }

    public void setCurrentLogLevel(final String currentLevel)
            throws StatementException {
        try {
            // Enum.valueOf needs the exact constant name, so lower-case "info" or null fails. Any
            // failure, including the NullPointerException for null, is rethrown as a
            // StatementException that names the input.
            this.currentLogLevel = LogLevel.valueOf(currentLevel);
        }
        catch (Throwable e) {
            throw new StatementException("Invalid level type: %s", currentLevel);
        }
    }

    private void logToServer(final LogLevel type,
                             final Object obj,
                             final Throwable exception) {
        // Every non-error level posts with writeToXmpp false. Only the error overloads can pass
        // true.
        this.logToServer(type, false, obj, exception);
    }

    private void logToServer(final LogLevel type,
                             final boolean writeToXmpp,
                             final Object obj,
                             final Throwable exception) {
        try {
            // Only ObjectBridgeException from submit is caught, and it is logged locally only. So
            // a failed remote post does not reach the caller, but any other exception from the
            // connector still propagates.
            final LogEntryPost post = new LogEntryPost(type, writeToXmpp, obj, exception);
            this.getConnector().submit(post);
        }
        catch (ObjectBridgeException e) {
            logger.error(e);
        }
    }

    public boolean isDebugEnabled() {
        // A level is enabled when the current level's ordinal is at or below that level's ordinal.
        // So the declaration order of the LogLevel constants sets the threshold, and the other
        // five checks use the same rule.
        return this.getCurrentLevel().ordinal() <= LogLevel.Debug.ordinal();
    }

    public boolean isTraceEnabled() {
        return this.getCurrentLevel().ordinal() <= LogLevel.Trace.ordinal();
    }

    public boolean isInfoEnabled() {
        return this.getCurrentLevel().ordinal() <= LogLevel.Info.ordinal();
    }

    public boolean isWarnEnabled() {
        return this.getCurrentLevel().ordinal() <= LogLevel.Warn.ordinal();
    }

    public boolean isErrorEnabled() {
        return this.getCurrentLevel().ordinal() <= LogLevel.Error.ordinal();
    }

    public boolean isFatalEnabled() {
        return this.getCurrentLevel().ordinal() <= LogLevel.Fatal.ordinal();
    }

    public void debug(final Object obj) {
        if (this.isDebugEnabled()) {
            // Local output comes first, then the remote post. Both happen only when the level is
            // enabled.
            logger.debug(obj);
            this.logToServer(LogLevel.Debug, obj, null);
        }
    }

    public void debug(final Object obj,
                      final Throwable e) {
        if (this.isDebugEnabled()) {
            logger.debug(obj, e);
            this.logToServer(LogLevel.Debug, obj, e);
        }
    }

    public void trace(final Object obj) {
        if (this.isTraceEnabled()) {
            logger.trace(obj);
            this.logToServer(LogLevel.Trace, obj, null);
        }
    }

    public void trace(final Object obj,
                      final Throwable e) {
        if (this.isTraceEnabled()) {
            logger.trace(obj, e);
            this.logToServer(LogLevel.Trace, obj, e);
        }
    }

    public void info(final Object obj) {
        if (this.isInfoEnabled()) {
            logger.info(obj);
            this.logToServer(LogLevel.Info, obj, null);
        }
    }

    public void info(final Object obj,
                     final Throwable e) {
        if (this.isInfoEnabled()) {
            logger.info(obj, e);
            this.logToServer(LogLevel.Info, obj, e);
        }
    }

    public void warn(final Object obj) {
        if (this.isWarnEnabled()) {
            logger.warn(obj);
            this.logToServer(LogLevel.Warn, obj, null);
        }
    }

    public void warn(final Object obj,
                     final Throwable e) {
        if (this.isWarnEnabled()) {
            logger.warn(obj, e);
            this.logToServer(LogLevel.Warn, obj, e);
        }
    }

    public void error(final boolean writeToXmpp,
                      final Object obj) {
        if (this.isErrorEnabled()) {
            logger.error(obj);
            this.logToServer(LogLevel.Error, writeToXmpp, obj, null);
        }
    }

    public void error(final boolean writeToXmpp,
                      final Object obj,
                      final Throwable e) {
        if (this.isErrorEnabled()) {
            logger.error(obj, e);
            this.logToServer(LogLevel.Error, writeToXmpp, obj, e);
        }
    }

    public void error(final Object obj) {
        // Same as the two-argument form with writeToXmpp false.
        this.error(false, obj);
    }

    public void error(final Object obj,
                      final Throwable e) {
        this.error(false, obj, e);
    }

    public void fatal(final Object obj) {
        if (isFatalEnabled()) {
            logger.fatal(obj);
            this.logToServer(LogLevel.Fatal, obj, null);
        }
    }

    public void fatal(final Object obj,
                      final Throwable e) {
        if (isFatalEnabled()) {
            logger.fatal(obj, e);
            this.logToServer(LogLevel.Fatal, obj, e);
        }
    }
}
