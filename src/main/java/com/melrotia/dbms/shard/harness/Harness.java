package com.melrotia.dbms.shard.harness;

import com.google.common.collect.Lists;
import com.melrotia.dbms.shard.client.Session;
import com.melrotia.dbms.shard.client.SessionListener;

import java.net.MalformedURLException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Runs a Testable against a shard server: init on one session, then each client's action on a
 * session and thread of its own.
 */
public class Harness {
    private final String url;
    private final Testable testable;
    private final Logger logger;
    private final boolean logScoreboard;
    /**
     * Null means new sessions get no listener; set it before execute so every session gets it.
     */
    private SessionListener sessionListener = null;
    private Session session = null;

    public Harness(final String url, final Testable testable, final Logger logger, final boolean logScoreboard) {
        this.url = url;
        this.testable = testable;
        this.logger = logger;
        this.logScoreboard = logScoreboard;
    }

    public void setSessionListener(final SessionListener sessionListener) {
        this.sessionListener = sessionListener;
    }

    private Session newSession() throws InterruptedException, MalformedURLException {
        final Session newSession = new Session();
        if (this.sessionListener != null)
            newSession.addSessionListener(this.sessionListener);
        newSession.connect(this.url);
        return newSession;
    }

    public void execute(final int clients) throws InterruptedException, MalformedURLException {
        // This first session stays open after execute, and close() uses it for the scoreboards.
        this.session = newSession();
        this.testable.init(this.session);

        final List<Thread> threads = Lists.newArrayList();
        // Clients are named client1 to clientN; with 0 clients only init runs.
        for (int i = 1; i <= clients; i++) {
            final String clientName = "client" + i;
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Session clientSession = newSession();
                        testable.action(clientSession, clientName);
                        clientSession.close();
                    }
                    catch (Exception e) {
                        // A failing client is only logged; the others run on and execute still
                        // returns normally.
                        logger.error("Client " + clientName + " failed", e);
                    }
                }
            }, clientName);
            threads.add(thread);
            thread.start();
        }

        // execute returns only after every client thread has ended.
        for (final Thread thread : threads)
            thread.join();
    }

    public void close() throws InterruptedException {
        // Nothing to do if execute never ran or its first connect failed.
        if (this.session == null)
            return;

        if (this.logScoreboard)
            this.logger.info("Instance scoreboards: " + this.session.getInstanceScoreboards().values());
        this.session.close();
    }
}
