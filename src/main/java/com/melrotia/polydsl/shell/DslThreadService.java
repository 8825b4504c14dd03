/*
 * Runs as a Guava execution-thread service whose thread does no work of its own: run parks on a
 * one-shot latch until triggerShutdown counts it down, and Guava then calls shutDown on the same
 * thread. Subclasses register child services and shell MXBeans in the two shared lists. shutDown
 * stops whichever of them are still running, services first and then MXBeans, before clearing both
 * lists. The enable flags, credentials and options are plain state held here for subclasses to set
 * and read, and nothing in this class acts on them.
 */
package com.melrotia.polydsl.shell;

import com.google.common.collect.Lists;
import com.google.common.util.concurrent.AbstractExecutionThreadService;
import com.google.common.util.concurrent.Service;
import com.melrotia.polydsl.util.args.CommandLineOptionsWithProperties;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

public abstract class DslThreadService
    extends AbstractExecutionThreadService {

  private static final Logger logger = Logger.getLogger(DslThreadService.class);

  /**
   * Count of one, so a single triggerShutdown releases run; a latch cannot be re-armed, so once
   * released any later await returns at once.
   */
  private final CountDownLatch   shutdownLatch = new CountDownLatch(1);
  private final List<Service>    serviceList   = Lists.newArrayList();
  private final List<DslShellMXBean> mbeanList     = Lists.newArrayList();

  private boolean                sshEnabled         = false;
  private boolean                imapEnabled        = false;
  private boolean                xmppEnabled        = false;
  private boolean                commandLineEnabled = false;
  private boolean                consoleLoggingEnabled = false;
  private String                 userName    = null;
  private String                 password    = null;
  private CommandLineOptionsWithProperties options     = null;

  protected List<Service> getServiceList() {
    return this.serviceList;
  }

  protected List<DslShellMXBean> getMBeanList() {
    return this.mbeanList;
  }

  protected CommandLineOptionsWithProperties getOptions() {
    return this.options;
  }

  /**
   * Returns this so the call can be chained with further setup.
   */
  protected DslThreadService setOptions(final CommandLineOptionsWithProperties options) {
    this.options = options;
    return this;
  }

  protected CountDownLatch getShutdownLatch() {
    return this.shutdownLatch;
  }

  protected boolean isImapEnabled() {
    return this.imapEnabled;
  }

  protected void setImapEnabled(final boolean imapEnabled) {
    this.imapEnabled = imapEnabled;
  }

  protected boolean isSshEnabled() {
    return this.sshEnabled;
  }

  protected void setSshEnabled(final boolean sshEnabled) {
    this.sshEnabled = sshEnabled;
  }

  protected boolean isXmppEnabled() {
    return this.xmppEnabled;
  }

  protected void setXmppEnabled(final boolean xmppEnabled) {
    this.xmppEnabled = xmppEnabled;
  }

  protected boolean isCommandLineEnabled() {
    return this.commandLineEnabled;
  }

  protected void setCommandLineEnabled(final boolean commandLineEnabled) {
    this.commandLineEnabled = commandLineEnabled;
  }

  public boolean isConsoleLoggingEnabled() {
    return this.consoleLoggingEnabled;
  }

  public void setConsoleLoggingEnabled(final boolean consoleLoggingEnabled) {
    this.consoleLoggingEnabled = consoleLoggingEnabled;
  }

  protected String getUserName() {
    return this.userName;
  }

  protected void setUserName(final String userName) {
    this.userName = userName;
  }

  protected String getPassword() {
    return this.password;
  }

  protected void setPassword(final String password) {
    this.password = password;
  }

  @Override
  protected void shutDown()
      throws Exception {
    // Services are visited in registration order, and any that are no longer running are skipped
    // by the isRunning check.
    for (final Service service : getServiceList()) {
      logger.warn("Shutting down service " + service);
      if (service.isRunning()) {
        service.stop();
      }
    }

    // Clearing the lists means a repeated shutDown finds nothing to stop.
    getServiceList().clear();

    for (final DslShellMXBean mbean : getMBeanList()) {
      logger.warn("Shutting down mbean" + mbean);
      if (mbean.isRunning()) {
        mbean.stop();
      }
    }

    getMBeanList().clear();
  }

  /**
   * Has the signature of Guava's hook that runs when the service is asked to stop, so stopping the
   * service releases the latch and lets run return.
   */
  protected void triggerShutdown() {
    getShutdownLatch().countDown();
  }

  // Blocks the service thread until triggerShutdown() releases the latch
  @Override
  public void run() {
    try {
      getShutdownLatch().await();
    }
    catch (final InterruptedException e) {
      logger.error(e);
      e.printStackTrace();
    }
  }
}
