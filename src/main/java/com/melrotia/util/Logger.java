/*
 * Thin wrapper that passes debug, info, warn and error calls to a log4j logger named after the
 * given class; each call can carry a message, a throwable or both.
 */
package com.melrotia.util;

public final class Logger {

	private org.apache.log4j.Logger aLogger = null;

	/**
	 * Each call builds a new wrapper, but log4j hands back the same underlying logger for the same
	 * class name.
	 */
	public static Logger getLogger(Class<?> clazz) {
		return new Logger(clazz);
	}

	private Logger(Class<?> clazz) {
		aLogger = org.apache.log4j.Logger.getLogger(clazz);
	}

	/**
	 * Exposes the raw log4j logger for calls that the wrapper does not forward, such as the logger
	 * that LogEntry.writeToLog takes.
	 */
	public org.apache.log4j.Logger getLogger() {
		return aLogger;
	}

	public void debug(String str) {
		getLogger().debug(str);
	}

	public void debug(Throwable e) {
		getLogger().debug(e);
	}

	public void debug(String str, Throwable e) {
		getLogger().debug(str, e);
	}

	public void info(String str) {
		getLogger().info(str);
	}

	public void info(Throwable e) {
		getLogger().info(e);
	}

	public void info(String str, Throwable e) {
		getLogger().info(str, e);
	}

	public void warn(String str) {
		getLogger().warn(str);
	}

	public void warn(Throwable e) {
		getLogger().warn(e);
	}

	public void warn(String str, Throwable e) {
		getLogger().warn(str, e);
	}

	public void error(String str) {
		getLogger().error(str);
	}

	public void error(Throwable e) {
		getLogger().error(e);
	}

	public void error(String str, Throwable e) {
		getLogger().error(str, e);
	}
}
