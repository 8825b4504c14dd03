/*
 * Contract for accepting a text log entry for a logger, level and overwrite flag.
 */
package com.melrotia.dsji;

import com.melrotia.util.LogLevel;

import org.apache.log4j.Logger;

public interface SupportsLogging {
  void addLogEntry(final Logger logger, final LogLevel level, final boolean overwrite, final String value);
}
