/*
 * Gives scripts levelled logging. Each method formats its message with String.format and passes
 * it, with its level, to the session context's addLogEntry under this class's logger.
 */
package com.melrotia.dsji.shellobjects;

import com.melrotia.doclets.Hidden;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.util.LogLevel;

import org.apache.log4j.Logger;

import static java.lang.String.format;

public class Log {

    private static final Logger logger = Logger.getLogger(Log.class);

    private final DsjiSessionContext sessionContext;

    @Hidden
    public Log(final DsjiSessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }

    @Hidden
    public DsjiSessionContext getSessionContext() {
        return this.sessionContext;
    }

    private void addLogEntry(final LogLevel logLevel, final String s) {
        getSessionContext().addLogEntry(logger, logLevel, false, s);
    }


    public void trace(final String s, final Object... args) {
        // Formatting happens here, before any level filtering, so a bad pattern throws
        // IllegalFormatException even at trace level. With no args, a literal % in s is still read
        // as a format specifier.
        addLogEntry(LogLevel.Trace, format(s, args));
    }

    public void debug(final String s, final Object... args) {
        addLogEntry(LogLevel.Debug, format(s, args));
    }

    public void info(final String s, final Object... args) {
        addLogEntry(LogLevel.Info, format(s, args));
    }

    public void warn(final String s, final Object... args) {
        addLogEntry(LogLevel.Warn, format(s, args));
    }

    public void error(final String s, final Object... args) {
        addLogEntry(LogLevel.Error, format(s, args));
    }

    public void fatal(final String s, final Object... args) {
        addLogEntry(LogLevel.Fatal, format(s, args));
    }

    @Override
    public String toString() {
        return "Log";
    }
}
