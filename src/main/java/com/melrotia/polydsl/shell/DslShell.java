/*
 * Runs each added DslAgent on its own pool thread and exposes start, stop and isRunning through
 * JMX. start submits every agent and then sets a latch counting one per agent. stop stops each
 * agent and counts the latch down once per agent, which releases waitForTermination.
 */
package com.melrotia.polydsl.shell;

import com.google.common.collect.Lists;
import com.melrotia.util.Utils;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public abstract class DslShell
        implements DslShellMXBean {
    private static final Logger logger = Logger.getLogger(DslShell.class);

    /**
     * Matches CRLF as one break, or a single LF, CR, line separator, paragraph separator,
     * next-line or form-feed character.
     */
    public static final String EOL = "\r\n|[\n\r\u2028\u2029\u0085\f]";
    private List<DslAgent> agentList = Lists.newArrayList();
    private CountDownLatch runLatch = null;

    protected List<DslAgent> getAgentList() {
        return this.agentList;
    }

    private CountDownLatch getRunLatch() {
        return this.runLatch;
    }

    public String getJmxServiceName(final String domain) {
        return domain + ".shells:type=" + getClass().getSimpleName();
    }

    public boolean start() {
        if (isRunning()) {
            logger.error("Attempt to start already running server");
            return false;
        }

        // The pool has one thread per agent, so every agent runs at once. With no agents,
        // newFixedThreadPool(0) throws IllegalArgumentException, so at least one agent must be
        // added before start.
        final ExecutorService execPool = Executors.newFixedThreadPool(getAgentList().size());
        for (final Runnable agent : getAgentList())
            execPool.submit(agent);
        // Shutting down accepts no further tasks but lets the submitted agents run to completion.
        execPool.shutdown();

        // The latch is created after submission, so isRunning is still false while the agents are
        // being submitted.
        this.runLatch = new CountDownLatch(getAgentList().size());

        return true;
    }

    public boolean stop() {
        if (!isRunning()) {
            logger.error("Attempting to stop non-running server");
            return false;
        }

        for (final DslAgent agent : getAgentList()) {
            agent.stop();
            getRunLatch().countDown();
        }

        return true;
    }

    public boolean isRunning() {
        return getRunLatch() != null && getRunLatch().getCount() > 0L;
    }

    /**
     * Must be called after start, because the latch is null before then.
     */
    public void waitForTermination() {
        try {
            getRunLatch().await();
        } catch (InterruptedException e) {
            logger.error(e);
        }
    }

    public void addAgent(final DslAgent agent) {
        Utils.checkNotNull(agent, "Agent");
        getAgentList().add(agent);
    }

    /**
     * getJmxServiceName gives a suitable name, for example domain "com.x" with subclass MyShell
     * gives "com.x.shells:type=MyShell".
     */
    public void registerMBean(final MBeanServer mbeanServer, final String serviceName)
            throws MalformedObjectNameException, MBeanRegistrationException, InstanceAlreadyExistsException,
            NotCompliantMBeanException {
        Utils.checkNotNull(mbeanServer, "MBeanServer");
        Utils.checkNotNullOrEmpty(serviceName, "Service name");
        mbeanServer.registerMBean(this, new ObjectName(serviceName));
    }


}
