package com.melrotia.dbms.shard.harness;

import com.melrotia.dbms.shard.client.Session;

/**
 * A test run by the Harness: init once, then action once per client, each on its own session.
 */
public interface Testable {

    void init(Session session) throws InterruptedException;

    /**
     * clientName is unique per client in a run, e.g. "client1", "client2".
     */
    void action(Session session, String clientName) throws InterruptedException;
}
