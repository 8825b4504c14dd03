/*
 * Holds the settings for running work across database instances: the instances grouped into
 * InstanceGroups, an optional predicate that filters them, a comparator that orders them, an
 * execution pattern and an execution predicate. The getters hand each predicate or comparator this
 * strategy's current execution context before returning it, so that object sees the context in
 * force at the time of the call. getApplicableInstanceList ties these together: it gathers the
 * distinct instances of all groups, drops those the instance predicate rejects, and sorts the rest
 * with the comparator.
 */
package com.melrotia.dbms.shard.client;

import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.melrotia.dbms.shard.common.Instance;
import com.melrotia.dbms.shard.common.InstanceGroup;
import com.melrotia.dbms.shard.common.ShardException;

import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public abstract class Strategy<P extends ExecutionPredicate>
        extends ObjectWithExecutionContext
        implements Serializable {

    private static final long serialVersionUID = 964628606733316343L;

    private P                         executionPredicate     = null;
    private boolean                   returnExecutionContext = true;
    private InstancePredicate         instancePredicate      = null;
    /**
     * Parallel unless setExecutionPattern changes it.
     */
    private ExecutionPattern          executionPattern       = ExecutionPattern.Parallel;
    private List<InstanceGroup>       instanceGroupList      = new LinkedList<InstanceGroup>();
    /**
     * Null until a caller sets one or getInstanceComparator creates the default ordering by
     * instance id.
     */
    private InstanceComparator        instanceComparator     = null;

    public P getExecutionPredicate() {
        // The context is applied on every get rather than at set time, so a later change to this
        // strategy's context still reaches the predicate.
        if (this.executionPredicate != null)
            this.executionPredicate.setExecutionContext(getExecutionContext());

        return this.executionPredicate;
    }

    public void setExecutionPredicate(final P executionPredicate) {
        this.executionPredicate = executionPredicate;
    }

    public void setInstancePredicate(final InstancePredicate instancePredicate) {
        this.instancePredicate = instancePredicate;
    }

    public InstancePredicate getInstancePredicate() {
        if (this.instancePredicate != null)
            this.instancePredicate.setExecutionContext(getExecutionContext());

        return this.instancePredicate;
    }

    public void setExecutionPattern(final ExecutionPattern executionPattern) {
        this.executionPattern = executionPattern;
    }

    public ExecutionPattern getExecutionPattern() {
        return this.executionPattern;
    }

    public List<Instance> getApplicableInstanceList() {
        final Iterable<Instance> iterable;
        final InstancePredicate instancePredicate = getInstancePredicate();
        if (instancePredicate != null) {
            instancePredicate.setExecutionContext(getExecutionContext());
            // Iterables.filter gives a lazy view; the predicate is applied to each instance when
            // the sort below copies the view.
            iterable = Iterables.filter(getInstances(), instancePredicate);
        }
        else
            iterable = getInstances();

        // Sorts into a new list; with no comparator set, instance ids are compared ignoring case,
        // so ids "b", "A", "c" come out as A, b, c.
        return Ordering.from(getInstanceComparator()).sortedCopy(iterable);
    }

    /**
     * Returns the live list, not a copy, so additions made through it show up in getInstances.
     */
    public List<InstanceGroup> getInstanceGroupList() {
        return this.instanceGroupList;
    }

    public boolean getReturnExecutionContext() {
        return this.returnExecutionContext;
    }

    public void setReturnExecutionContext(final boolean returnValue) {
        this.returnExecutionContext = returnValue;
    }

    public void addInstanceGroup(final InstanceGroup instanceGroup) {
        if (instanceGroup == null)
            throw new ShardException("Cannot add null InstanceGroup");
        getInstanceGroupList().add(instanceGroup);
    }

    public void addInstance(final Instance instance) {
        // A lone instance is wrapped in a new group named after its own instance id; a null
        // instance throws NullPointerException at getInstanceId.
        final InstanceGroup instanceGroup = InstanceGroup.newInstanceGroup(instance.getInstanceId());
        instanceGroup.addInstance(instance);
        getInstanceGroupList().add(instanceGroup);
    }

    /**
     * Flattens all groups into a HashSet, so an instance equal to one already added appears once
     * and the set has no order of its own; getApplicableInstanceList supplies the order.
     */
    public Set<Instance> getInstances() {
        final Set<Instance> instances = new HashSet<Instance>();
        for (final InstanceGroup instanceGroup : getInstanceGroupList()) {
            for (final Instance instance : instanceGroup.getInstances())
                instances.add(instance);
        }
        return instances;
    }

    public synchronized void setInstanceComparator(InstanceComparator instanceOrder) {
        this.instanceComparator = instanceOrder;
    }

    /**
     * Synchronized together with the setter, so the lazy default is not created twice and does not
     * overwrite a comparator set concurrently.
     */
    private synchronized InstanceComparator getInstanceComparator() {
        if (this.instanceComparator == null) {
            this.instanceComparator = new InstanceComparator() {
                private static final long serialVersionUID = 1709073704839384023L;

                @Override
                public int compare(final Instance i1, final Instance i2) {
                    return i1.getInstanceId().compareToIgnoreCase(i2.getInstanceId());
                }
            };
        }
        // The context is set on whichever comparator is returned, the default or one supplied by a
        // caller.
        this.instanceComparator.setExecutionContext(getExecutionContext());
        return this.instanceComparator;
    }
}
