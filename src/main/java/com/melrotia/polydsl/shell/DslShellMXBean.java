/*
 * JMX management interface through which DslShell exposes start, stop and isRunning.
 */
package com.melrotia.polydsl.shell;

import javax.management.MXBean;

@MXBean
public interface DslShellMXBean {
    boolean start();

    boolean stop();

    boolean isRunning();
}
