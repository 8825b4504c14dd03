/*
 * Base for agents that run on the caller's thread until stopped. run creates a fresh one-count
 * latch and calls executeAction. stop counts the latch down, waits a second and calls stopAction.
 * Subclasses check the latch count to learn when to end their work.
 */
package com.melrotia.polydsl.shell;

import com.melrotia.util.Utils;

import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

public abstract class AbstractAgent
        implements DslAgent {
    private static final Logger logger = Logger.getLogger(AbstractAgent.class);

    /**
     * Null before the first run, count 1 while running and 0 after stop.
     */
    private CountDownLatch runLatch = null;

    protected AbstractAgent() {
    }

    private boolean isRunning() {
        return this.getRunLatch() != null && this.getRunLatch().getCount() > 0L;
    }

    protected CountDownLatch getRunLatch() {
        return this.runLatch;
    }

    protected abstract void executeAction();

    protected abstract void stopAction();

    /**
     * A new latch is made for each run, so an agent that was stopped can be started again.
     */
    public void run() {
        if (this.isRunning()) {
            logger.error(String.format("Attempt to start already running %s.", getClass().getSimpleName()));
        } else {
            this.runLatch = new CountDownLatch(1);
            logger.info(String.format("Starting %s.", getClass().getSimpleName()));
            this.executeAction();
            logger.info(String.format("Finished %s.", getClass().getSimpleName()));
        }
    }

    public void stop() {
        if (!this.isRunning()) {
            logger.error(String.format("Attempt to stop non-running %s.", getClass().getSimpleName()));
        } else {
            logger.info(String.format("Stopping %s.", getClass().getSimpleName()));
            // The latch is counted down before stopAction so that the subclass loops see the stop
            // before their resources are closed.
            this.getRunLatch().countDown();
            Utils.secondsOfSleep(1);
            this.stopAction();
            logger.info(String.format("%s stopped.", getClass().getSimpleName()));
        }
    }
}
