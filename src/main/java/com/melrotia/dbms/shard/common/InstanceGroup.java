package com.melrotia.dbms.shard.common;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * Named set of instances that a strategy runs its work across.
 */
public class InstanceGroup
        implements Serializable {
    private static final long serialVersionUID = -2914410316512381175L;
    private final String name;
    /**
     * Kept in add order with no duplicate check; getInstances returns this list itself, so callers
     * see later adds.
     */
    private final List<Instance> instances = Lists.newArrayList();

    public static InstanceGroup newInstanceGroup(final String name) {
        return new InstanceGroup(name);
    }

    private InstanceGroup(final String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void addInstance(final Instance instance) {
        this.instances.add(instance);
    }

    public Collection<Instance> getInstances() {
        return this.instances;
    }
}
