package com.melrotia.dbms.shard.common;

import com.google.common.collect.MapMaker;

import java.io.Serializable;
import java.util.Map;

/**
 * The instance groups known to the server, by name; sent whole to the client.
 */
public class InstanceGroups
        implements Serializable {
    private static final long serialVersionUID = 4745270880932946871L;
    /**
     * Concurrent map by group name; adding a group under a name already present replaces the
     * earlier group.
     */
    private final Map<String, InstanceGroup> groupMap = new MapMaker().makeMap();

    void add(final InstanceGroup instanceGroup) {
        this.groupMap.put(instanceGroup.getName(), instanceGroup);
    }

    /**
     * Returns null for an unknown name.
     */
    public InstanceGroup get(final String name) {
        return this.groupMap.get(name);
    }
}
