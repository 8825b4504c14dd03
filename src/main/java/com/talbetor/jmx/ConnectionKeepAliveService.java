/*
 * Keeps JMX connections alive from one scheduled pool. add schedules a job per connection that
 * runs at once and then every 10 seconds. If the link is connected, the job probes it with an
 * MBean count call; if not, it retries connect. When the retry still leaves the link disconnected,
 * the job logs that to the remote logger.
 */
package com.talbetor.jmx;

import com.melrotia.util.Utils;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class ConnectionKeepAliveService {
    private final Logger remoteLogger;
    private final ScheduledThreadPoolExecutor threadPool;

    private static class KeepAliveJob
            implements Runnable {
        private final ConnectionKeepAliveService keepAliveService;
        private final RemoteConnection remoteConnection;

        private KeepAliveJob(final ConnectionKeepAliveService keepAliveService,
                             final RemoteConnection remoteConnection) {
            this.keepAliveService = keepAliveService;
            this.remoteConnection = remoteConnection;
        }

        private ConnectionKeepAliveService getKeepAliveService() {
            return this.keepAliveService;
        }

        private RemoteConnection getRemoteConnection() {
            return this.remoteConnection;
        }

        @Override
        public void run() {
            if (this.getRemoteConnection().isJmxConnected()) {
                // Failures are swallowed because a Runnable that throws under scheduleAtFixedRate
                // has all its later runs cancelled; only the round trip matters and the count is
                // discarded.
                try {
                    this.getRemoteConnection().getMBeanCount();
                }
                catch (final Throwable e) { /* Ignored */}
            }
            else {
                try {
                    this.getRemoteConnection().connect();
                }
                catch (final Throwable e) { /* Ignored */}

                if (!this.getRemoteConnection().isJmxConnected())
                    this.getKeepAliveService().getRemoteLogger().info("Failed to connect " + this.getRemoteConnection());
            }
        }
    }

    public ConnectionKeepAliveService(final Logger remoteLogger) {
        this.remoteLogger = remoteLogger;
        // All jobs share this pool, created with size 1, so a slow connect on one link delays the
        // checks of the others.
        this.threadPool = Utils.newScheduledThreadPool(1, String.format("%s", this.getClass().getSimpleName()));
    }

    private ScheduledThreadPoolExecutor getThreadPool() { return this.threadPool; }

    private Logger getRemoteLogger() { return this.remoteLogger; }

    public ScheduledFuture<?> add(final RemoteConnection jmxConnection) {
        final KeepAliveJob job = new KeepAliveJob(this, jmxConnection);
        // The returned future is the only handle for stopping this connection's checks; a run
        // longer than 10 seconds delays the next one rather than overlapping it.
        return this.getThreadPool().scheduleAtFixedRate(job, 0, 10, TimeUnit.SECONDS);
    }
}
