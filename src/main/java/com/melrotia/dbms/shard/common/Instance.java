package com.melrotia.dbms.shard.common;

import com.google.common.collect.MapMaker;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.util.Utils;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

import javax.sql.DataSource;

/**
 * One database of the shard, with its own connection pool and thread pool. The registered
 * instances live in a static registry; a copy that is deserialized where its id is registered
 * turns back into the registered instance, so only that one has pools.
 */
public class Instance
        implements Serializable {
    private static final long serialVersionUID = -1846125780547215315L;
    /**
     * Keyed by instance id; adding a second instance with the same id replaces the first in the
     * registry.
     */
    private static final Map<String, Instance> instanceMap = new MapMaker().makeMap();
    private static final InstanceGroups instanceGroups = new InstanceGroups();
    /**
     * Pool names must be unique in the process, since pgjdbc refuses a second pool of one name.
     */
    private static final AtomicLong poolCounter = new AtomicLong(0);

    private final String instanceId;
    /**
     * Transient, so a deserialized copy has null pools and scoreboard; readResolve swaps it for
     * the registered instance when there is one.
     */
    private final transient InstanceScoreboard scoreboard;
    private final transient DataSource dataSource;
    private final transient ExecutorService executor;

    public static Instance newInstance(final String id,
                                       final String dbmsHost,
                                       final String dbmsName,
                                       final String user,
                                       final String password,
                                       final int poolSize) {
        // The counter makes names like "Instance shard1 3" differ even when one id is built twice.
        final DataSource dataSource = SessionPoolProvider.getDefault()
                .newSessionPool(String.format("Instance %s %d", id, poolCounter.incrementAndGet()),
                                dbmsHost, dbmsName, user, password, poolSize);
        // poolSize sizes both the connection pool and the thread pool, so there are as many job
        // threads as connections.
        return new Instance(id, dataSource, Utils.newFixedThreadPool(poolSize, Instance.class, id));
    }

    private Instance(final String instanceId, final DataSource dataSource, final ExecutorService executor) {
        this.instanceId = instanceId;
        this.scoreboard = new InstanceScoreboard(instanceId);
        this.dataSource = dataSource;
        this.executor = executor;
    }

    public static Instance addInstance(final Instance instance) {
        instanceMap.put(instance.getInstanceId(), instance);
        return instance;
    }

    public static InstanceGroup addInstanceGroup(final InstanceGroup instanceGroup) {
        instanceGroups.add(instanceGroup);
        return instanceGroup;
    }

    public static Instance getInstance(final String id) {
        return instanceMap.get(id);
    }

    public static InstanceGroups getInstanceGroups() {
        return instanceGroups;
    }

    public static Map<String, InstanceScoreboard> getInstanceScoreboardMap() {
        // TreeMap, so the result is sorted by id; the map is fresh but holds the live scoreboards,
        // not copies.
        final Map<String, InstanceScoreboard> scoreboardMap = new TreeMap<String, InstanceScoreboard>();
        for (final Instance instance : instanceMap.values())
            scoreboardMap.put(instance.getInstanceId(), instance.scoreboard);
        return scoreboardMap;
    }

    public String getInstanceId() {
        return this.instanceId;
    }

    public DataSource getDataSource() {
        return this.dataSource;
    }

    /**
     * Runs the job on this instance's thread pool and counts it on the scoreboard.
     */
    public <T> Future<T> submit(final Runnable runnable, final T result) {
        // Counted before queueing, so submitted is never below completed plus failed.
        this.scoreboard.recordSubmitted();
        return this.executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                    scoreboard.recordCompleted();
                }
                catch (RuntimeException e) {
                    // Only RuntimeExceptions count as failed; an Error is counted as neither
                    // completed nor failed.
                    scoreboard.recordFailed();
                    // Rethrown so the Future returned by submit reports it through get().
                    throw e;
                }
            }
        }, result);
    }

    private Object readResolve() {
        final Instance registered = getInstance(this.instanceId);
        // Where the id is not registered, the copy itself is kept, without pools.
        return registered != null ? registered : this;
    }

    @Override
    public boolean equals(final Object obj) {
        // Equality by id only, so a deserialized copy equals the registered instance.
        return obj instanceof Instance && this.instanceId.equals(((Instance) obj).instanceId);
    }

    @Override
    public int hashCode() {
        return this.instanceId.hashCode();
    }

    @Override
    public String toString() {
        return this.instanceId;
    }
}
